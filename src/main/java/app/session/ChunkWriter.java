/*
 * Collects one track's encoded samples and writes them through a ChannelWrapper as MP4 chunks.
 * flushChunk writes the buffers in pendingBuffers as one chunk at the channel's current position.
 * It appends that offset to chunkTable and each sample size to sizeWriter. When the per-chunk
 * sample count changes, it also adds a sample-to-chunk entry to chunks. readPixelAspectRatio reads
 * the frame size from the first stored sample entry.
 */
package app.session;

import org.jcodec.common.IntArrayList;
import org.jcodec.containers.mp4.boxes.PixelAspectExt;
import org.jcodec.containers.mp4.boxes.SampleToChunkBox.SampleToChunkEntry;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public final class ChunkWriter {
   public final ChannelWrapper sink;
   public final TrackBuffer buffer;
   public final int trackId;
   public final int sampleDuration;
   public final int timescale;
   public final int trackIndex;
   public final ArrayList sampleSizeList;
   public final ArrayList pendingBuffers = new ArrayList();
   public final LongList chunkTable;
   public final ArrayList chunks;
   public final IntArrayList sizeWriter;
   public final IntArrayList offsetWriter;
   /**
    * Stays -1 until the first chunk is flushed. After that it holds the sample count of the latest
    * chunk, so runs of equal counts share one entry.
    */
   public int lastChunkSampleCount;
   /**
    * Number of chunks flushed so far. Chunk numbers stored in entries are this value plus one.
    */
   public int chunkIndex;
   public final ArrayList timestamps;
   public final ArrayList samples;
   public ArrayList entries;
   public int sampleCount;
   public long firstTimeUs;
   public long lastTimeUs;
   public long chunkOffset;
   public long chunkBytes;
   public int flushCount;
   public int syncCount;
   public long bytesWritten;
   public boolean keyFrame;
   public int lastSyncIndex;
   public final boolean enabled;


   public ChunkWriter(ChannelWrapper sink, int trackId) {
      ArrayList chunks = new ArrayList();
      this.chunks = chunks;
      this.lastChunkSampleCount = -1;
      this.chunkIndex = 0;
      this.timestamps = new ArrayList();
      this.firstTimeUs = 0L;
      this.lastTimeUs = -1L;
      this.flushCount = 0;
      this.syncCount = 0;
      this.bytesWritten = 0L;
      this.lastSyncIndex = -1;
      this.samples = new ArrayList();
      this.enabled = true;
      this.sink = sink;
      this.buffer = new TrackBuffer();
      this.trackIndex = 1;
      this.trackId = trackId;
      this.sampleDuration = 1;
      this.timescale = 1000;
      this.sampleSizeList = new ArrayList();
      LongList chunkTable = new LongList(0, 0);
      // Offsets start with room for 128 values, and flushChunk grows the array by 128 at a time.
      chunkTable.items = new long[128];
      this.chunkTable = chunkTable;
      IntArrayList sizeWriter = new IntArrayList(8);
      this.sizeWriter = sizeWriter;
      this.offsetWriter = new IntArrayList(8);
   }

   /**
    * Returns (0, 0) unless the first sample entry is a VideoSampleEntry. An empty samples list
    * makes get(0) throw IndexOutOfBoundsException.
    */
   public final IntPair readPixelAspectRatio() {
      ArrayList samples = this.samples;
      short width = 0;
      short height;
      if(samples.get(0) instanceof VideoSampleEntry) {
         VideoSampleEntry entry = (VideoSampleEntry)samples.get(0);
         String[] path = new String[]{"pasp"};
         LinkedList found = new LinkedList();
         LinkedList names = new LinkedList();
         names.add(path[0]);
         Box.findBoxes(entry, names, found);
         Object[] boxes = found.toArray((Object[])Array.newInstance(PixelAspectExt.class, 0));
         // A present pasp box cannot be read here
         if((boxes.length > 0 ? boxes[0] : null) != null) {
            throw new ClassCastException();
         } else {
            width = entry.width;
            height = entry.height;
         }
      } else {
         height = 0;
      }

      return new IntPair(width, height);
   }

   // Rethrows any throwable without declaring it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   public final void flushChunk(int syncIndex) {
      try {
         ArrayList pendingBuffers = this.pendingBuffers;
         // With no pending samples there is no chunk, so nothing is written or recorded.
         if(pendingBuffers.size() == 0) {
            return;
         }

         ChannelWrapper sink = this.sink;
         long position = sink.channel.position();
         LongList table = this.chunkTable;
         int size = table.size;
         long[] items = table.items;
         // The array grows before the append. For example, with 128 stored offsets it becomes 256
         // long and keeps the old values.
         if(size >= items.length) {
            items = new long[table.items.length + 128];
            System.arraycopy(table.items, 0, items, 0, table.items.length);
            table.items = items;
         }

         table.items[table.size++] = position;
         Iterator iterator = pendingBuffers.iterator();
         ByteBuffer pending;
         // Each size is recorded in the loop body before the update clause writes the buffer,
         // because writing consumes it and leaves remaining() at zero.
         for(; iterator.hasNext(); sink.channel.write(pending)) {
            pending = (ByteBuffer)iterator.next();
            IntArrayList sizes = this.sizeWriter;
            sizes.add(pending.remaining());
         }

         int lastCount = this.lastChunkSampleCount;
         // An entry is added only when the count changes. Chunks of 3, 3 and 2 samples give one
         // entry starting at chunk 1 with 3 and one starting at chunk 3 with 2. syncIndex goes
         // into each entry unchanged.
         if(lastCount == -1 || lastCount != pendingBuffers.size()) {
            SampleToChunkEntry entry = new SampleToChunkEntry(this.chunkIndex + 1, pendingBuffers.size(), syncIndex);
            this.chunks.add(entry);
         }

         this.lastChunkSampleCount = pendingBuffers.size();
         ++this.chunkIndex;
         this.chunkBytes = 0L;
         pendingBuffers.clear();
      } catch (Throwable thrown) {
         // Channel errors, checked ones included, reach the caller unwrapped.
         throw rethrow(thrown);
      }
   }
}
