/*
 * Serializes an MP4 ctts box body as 32-bit integers: the version and flags word, then the entry
 * count, then each entry's sample count and offset.
 */
package app.session;

import org.jcodec.containers.mp4.boxes.Header;

import java.nio.ByteBuffer;

public final class CompositionOffsetBox extends FullBox {
    public final CompositionOffsetEntry[] entries;

    public CompositionOffsetBox(CompositionOffsetEntry[] entries) {
        super(new Header("ctts"));
        this.entries = entries;
    }

    @Override
    public final void writeContent(ByteBuffer byteBuffer) {
        // The mask keeps only the low 24 flag bits, so the top byte, written as the version, is 0;
        // for example, flags 0x01000002 are written as 0x00000002.
        byteBuffer.putInt(this.flags & 16777215);
        CompositionOffsetEntry[] compositionOffsetEntryArr = this.entries;
        byteBuffer.putInt(compositionOffsetEntryArr.length);
        for (int i = 0; i < compositionOffsetEntryArr.length; i++) {
            byteBuffer.putInt(compositionOffsetEntryArr[i].count);
            byteBuffer.putInt(compositionOffsetEntryArr[i].offset);
        }
    }
}
