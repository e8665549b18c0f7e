/*
 * A sink for encoded media: it takes a MediaFormat, timestamped sample buffers with flags and a
 * finish call, and exposes its output File. Because it is Closeable, it can be used in
 * try-with-resources.
 */
package app.session;

import android.media.MediaFormat;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public interface MediaWriter extends Closeable {
    void writeSample(long time, ByteBuffer byteBuffer, int flags) throws IOException;
    void setFormat(MediaFormat format) throws IOException;
    void finish() throws IOException;
    File getFile();
}
