package app.session;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * H264 frame writer for files framed by the UXH264 header and the UXEND end marker.
 */
public final class H264Writer implements Closeable {
    public static final byte[] MAGIC_H264;

    public static final byte[] MAGIC_END;
    public final RandomAccessFile file;
    public final int videoWidth;
    public final int videoHeight;
    public final int frameRate;
    // File header
    public boolean headerWritten = false;

    // Lifecycle flag — when true, close() won't close the underlying RandomAccessFile.
    public boolean keepOpen = false;
    public int frameCount = 0;
    public long bytesWritten = 0;
    public byte[] buffer;
    // Set once the trailer is written; later finishes do nothing.
    public boolean finished = false;
    public long lastTimestampUs = 0;

    static {
        Charset charset = StandardCharsets.US_ASCII;
        MAGIC_H264 = "UXH264".getBytes(charset);
        MAGIC_END = "UXEND".getBytes(charset);
    }

    /**
     * Creates missing parent folders, ignoring whether mkdirs succeeds, and truncates any existing
     * file to zero length.
     */
    public H264Writer(File file, int videoWidth, int videoHeight, int frameRate) throws IOException {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.frameRate = frameRate;

        File parentFile = file.getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs();
        }

        this.file = new RandomAccessFile(file, "rw");
        this.file.setLength(0);
    }

    @Override
    public synchronized void close() throws IOException {
        this.buffer = null;
        if (keepOpen) return;
        file.close();
    }
}
