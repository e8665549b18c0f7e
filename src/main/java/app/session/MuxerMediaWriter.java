/*
 * Writes encoded video samples into one MP4 file. The constructor opens a MediaMuxer at the file's
 * absolute path. The first setFormat adds the single track and starts the muxer, writeSample
 * forwards buffers until finish, and close finishes and releases. The mutating methods are
 * synchronized on the writer, so calls from different threads do not interleave.
 */
package app.session;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * MediaWriter that writes one video track into an MP4 file through MediaMuxer; the muxer starts
 * when the format is set.
 */
public final class MuxerMediaWriter implements MediaWriter {
    public final File file;
    public final MediaMuxer muxer;
    public final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    /**
     * -1 until setFormat adds the track; it doubles as the test that the muxer was started.
     */
    public int track = -1;
    public boolean finished = false;

    public MuxerMediaWriter(File file) throws IOException {
        this.file = file;
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        this.muxer = new MediaMuxer(file.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    @Override
    public final synchronized void setFormat(MediaFormat format) {
        // MediaMuxer takes tracks only before start, so only the first format counts and later
        // calls are ignored.
        if (this.track < 0) {
            this.track = this.muxer.addTrack(format);
            this.muxer.start();
        }
    }

    @Override
    public final synchronized void writeSample(long presentationTimeUs, ByteBuffer data, int flags) {
        // Samples before the format is set have no track to go to.
        if (this.track < 0 || this.finished) {
            return;
        }
        // The sample runs from the buffer's current position over its remaining bytes, e.g.
        // position 0 with 4096 remaining gives offset 0 and size 4096.
        this.info.set(data.position(), data.remaining(), presentationTimeUs, flags);
        this.muxer.writeSampleData(this.track, data, this.info);
    }

    @Override
    public final synchronized void finish() {
        if (!this.finished) {
            this.finished = true;
            // stop is called only on a started muxer; with no track the muxer is never started and
            // close only releases it.
            if (this.track >= 0) {
                this.muxer.stop();
            }
        }
    }

    @Override
    public final File getFile() {
        return this.file;
    }

    @Override
    public final synchronized void close() {
        finish();
        this.muxer.release();
    }
}
