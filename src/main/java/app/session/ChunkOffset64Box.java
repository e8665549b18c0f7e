/*
 * Holds a table of chunk offsets and writes it as a co64 box body: a flags word, the entry count,
 * then each offset as an 8-byte value.
 */
package app.session;

import java.nio.ByteBuffer;

import org.jcodec.containers.mp4.boxes.Header;

/**
 * ChunkOffset64Box - writes chunk offsets as 64-bit values ("co64").
 */
public final class ChunkOffset64Box extends FullBox {
    public final long[] chunkOffsets;

    public ChunkOffset64Box(long[] chunkOffsets) {
        super(new Header("co64", 0));
        this.chunkOffsets = chunkOffsets;
    }

    @Override
    public final void writeContent(ByteBuffer buffer) {
        // lower 24 bits only
        buffer.putInt(flags & 0xffffff);
        buffer.putInt(chunkOffsets.length);
        // An empty array writes a count of 0 and no entries.
        for (long offset : chunkOffsets) {
            buffer.putLong(offset);
        }
    }
}
