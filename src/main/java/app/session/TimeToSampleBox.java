/*
 * Serializes an stts box from Dimensions entries: the version/flags word, the entry count, then
 * each entry's width and height fields as two 32-bit integers in that order.
 */
package app.session;

import org.jcodec.containers.mp4.boxes.Header;

import java.nio.ByteBuffer;

public final class TimeToSampleBox extends FullBox {
    public final Dimensions[] entries;

    public TimeToSampleBox(Dimensions[] entries) {
        super(new Header("stts"));
        this.entries = entries;
    }

    @Override // app.session.Box
    public final void writeContent(ByteBuffer byteBuffer) {
        // The top byte is version 0, and the flags are masked to 24 bits.
        byteBuffer.putInt(this.flags & 16777215);
        Dimensions[] entries = this.entries;
        byteBuffer.putInt(entries.length);
        for (Dimensions dimensions : entries) {
            byteBuffer.putInt(dimensions.width);
            byteBuffer.putInt(dimensions.height);
        }
    }
}
