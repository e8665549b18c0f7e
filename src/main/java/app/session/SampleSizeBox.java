/*
 * Writes an MP4 stsz box body, listing each sample size one by one after a zero default size and
 * the sample count.
 */
package app.session;

import org.jcodec.containers.mp4.boxes.Header;

import java.nio.ByteBuffer;

public final class SampleSizeBox extends FullBox {
    public final int[] sampleSizes;

    public SampleSizeBox(int[] sampleSizes) {
        super(new Header("stsz"));
        this.sampleSizes = sampleSizes;
    }

    @Override
    public final void writeContent(ByteBuffer buffer) {
        buffer.putInt(16777215 & this.flags);
        // A zero uniform size tells readers that the per-sample size table follows.
        buffer.putInt(0);
        int[] array = this.sampleSizes;
        int length = array.length;
        buffer.putInt(length);
        for (int i : array) {
            buffer.putInt((int) ((long) i));
        }
    }
}
