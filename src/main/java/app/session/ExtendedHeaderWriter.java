/*
 * FullBox whose content is the low 24 bits of flags followed by two zero shorts, eight bytes in
 * all; e.g. flags 0x01000005 writes 0x00000005.
 */
package app.session;

import java.nio.ByteBuffer;

import org.jcodec.containers.mp4.boxes.Header;

public final class ExtendedHeaderWriter extends FullBox {
	public ExtendedHeaderWriter(Header header) {
        super(header);
    }

	@Override
	public final void writeContent(ByteBuffer buffer) {
		buffer.putInt(super.flags & 0xffffff);
		buffer.putShort((short) 0);
		buffer.putShort((short)0);
	}
}
