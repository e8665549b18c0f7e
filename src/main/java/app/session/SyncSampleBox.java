/*
 * Serializes an stss box from an array of sample numbers: the version/flags word, the count, then
 * each number as a 32-bit integer in array order.
 */
package app.session;

import org.jcodec.containers.mp4.boxes.Header;

import java.nio.ByteBuffer;

public class SyncSampleBox extends FullBox {
    public final int[] sampleNumbers;

    public SyncSampleBox(int[] sampleNumbers) {
        super(new Header("stss"));
        this.sampleNumbers = sampleNumbers;
    }

    @Override // app.session.Box
    public final void writeContent(ByteBuffer byteBuffer) {
        // The top byte is version 0, and the flags are masked to 24 bits.
        byteBuffer.putInt(this.flags & 16777215);
        int[] sampleNumbers = this.sampleNumbers;
        byteBuffer.putInt(sampleNumbers.length);
        for (int i = 0; i < sampleNumbers.length; i++) {
            byteBuffer.putInt(sampleNumbers[i]);
        }
    }
}
