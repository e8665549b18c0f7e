/*
 * Box that carries a payload ByteBuffer with a caller-supplied header and writes that payload as
 * its content.
 */
package app.session;

import org.jcodec.containers.mp4.boxes.Header;

import java.nio.ByteBuffer;

public final class MediaDataBox extends Box {
    public final ByteBuffer data;

    public MediaDataBox(Header boxHeader, ByteBuffer data) {
        super(boxHeader);
        this.data = data;
    }

    @Override // app.session.Box
    public final void writeContent(ByteBuffer byteBuffer) {
        // The payload is copied into the output by RecordingHelper.copyBuffer.
        RecordingHelper.copyBuffer(byteBuffer, this.data);
    }
}
