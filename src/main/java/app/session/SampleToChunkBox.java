/*
 * Writes an MP4 stsc body: the version and flags word, then the entry count, then for each entry
 * its first chunk, samples per chunk and sample description index.
 */
package app.session;

import org.jcodec.containers.mp4.boxes.Header;

import java.nio.ByteBuffer;

import org.jcodec.containers.mp4.boxes.SampleToChunkBox.SampleToChunkEntry;

public final class SampleToChunkBox extends FullBox {
    public final SampleToChunkEntry[] entries;

    public SampleToChunkBox(SampleToChunkEntry[] entries) {
        super(new Header("stsc"));
        this.entries = entries;
    }

    @Override
    public final void writeContent(ByteBuffer buffer) {
        buffer.putInt(16777215 & this.flags);
        SampleToChunkEntry[] array = this.entries;
        int length = array.length;
        buffer.putInt(length);
        for (SampleToChunkEntry entry : array) {
            // The first chunk number is narrowed to int, which keeps only its low 32 bits.
            buffer.putInt((int) entry.getFirst());
            buffer.putInt(entry.getCount());
            buffer.putInt(entry.getEntry());
        }
    }
}
