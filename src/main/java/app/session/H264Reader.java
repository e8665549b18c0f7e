/*
 * Opens a recording file read-only, checks its header, then looks for a fixed-size trailer at the
 * end of the file to learn where the frame data stops. The constructor runs readHeader, notes the
 * offset just past the header, runs findEndMarker, then seeks back so the reader sits at the first
 * data byte with dataEnd as the limit. Both parsing helpers rethrow I/O errors unchecked through
 * sneakyThrow.
 */
package app.session;

import app.bridge.H264Header;

import com.uxcam.screenaction.log.Verbose;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Reader for H264 files with the UXH264 header; validates the header and the UXEND end marker.
 */
public final class H264Reader implements Closeable {
    public static final byte[] MAGIC_H264;
    public static final byte[] MAGIC_END;

    public final RandomAccessFile file;
    public final H264Header header;
    public final long dataEnd;

    static {
        Charset charset = StandardCharsets.US_ASCII;
        MAGIC_H264 = "UXH264".getBytes(charset);
        MAGIC_END = "UXEND".getBytes(charset);
    }

    public H264Reader(File file) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            H264Header h = readHeader(raf);
            long dataStart = raf.getFilePointer();
            long fileLength = raf.length();
            TimedFlag endMarker = findEndMarker(raf, fileLength, dataStart);
            this.file = raf;
            this.header = h;
            // Example: for a 1000-byte file whose trailer checks out, timestampMillis holds the
            // trailer offset 983, so dataEnd is 983; with no valid trailer dataEnd stays 1000.
            this.dataEnd = endMarker.enabled ? endMarker.timestampMillis : fileLength;
            // findEndMarker may have moved the pointer to the end of the file, so this seek puts
            // it back at the start of the data.
            this.file.seek(dataStart);
        } catch (Throwable t) {
            // On any failure the file is closed before rethrowing so the handle does not leak; an
            // error while closing is only logged, so the original error reaches the caller.
            try {
                raf.close();
            } catch (IOException closeError) {
                Throwable t2 = closeError;
                IoErrorLogMessage loggedException = new IoErrorLogMessage((IOException) t2, 0);
                Verbose.debugW(loggedException, Verbose.LogTag.SCREEN_RECORDING);
            }
            throw t;
        }
    }

    /**
     * Reads from the current pointer and leaves it just past the second codec blob: 6 magic bytes,
     * a 2-byte version, four 4-byte ints, then each blob after its own 4-byte length.
     */
    public static H264Header readHeader(RandomAccessFile file) {
        try {
            // Read magic bytes
            byte[] magic = new byte[MAGIC_H264.length];
            file.readFully(magic);
            for (int i = 0; i < MAGIC_H264.length; i++) {
                if (magic[i] != MAGIC_H264[i]) {
                    throw new IOException("Invalid H264 header magic");
                }
            }

            int version = file.readShort();
            if (version != 1) {
                throw new IOException("Unsupported H264 header version: " + version);
            }

            int width = file.readInt();
            int height = file.readInt();
            int frameRate = file.readInt();
            file.readInt(); // skipped

            int csd0Len = file.readInt();
            // Lengths outside 0..65536 are rejected before allocating, so a corrupt value cannot
            // force a huge array; a zero length gives an empty array and reads nothing.
            if (csd0Len < 0 || csd0Len > 65536) {
                throw new IOException("Invalid csd0 length: " + csd0Len);
            }
            byte[] csd0 = new byte[csd0Len];
            if (csd0Len > 0) {
                file.readFully(csd0);
            }

            int csd1Len = file.readInt();
            if (csd1Len < 0 || csd1Len > 65536) {
                throw new IOException("Invalid csd1 length: " + csd1Len);
            }
            byte[] csd1 = new byte[csd1Len];
            if (csd1Len > 0) {
                file.readFully(csd1);
            }

            return new H264Header(width, height, frameRate, csd0, csd1);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns a flag enabled only when the last 17 bytes form a plausible trailer; any mismatch
     * returns the disabled default instead of throwing, while read errors still propagate.
     */
    public static TimedFlag findEndMarker(RandomAccessFile file,
                                                  long fileLength,
                                                  long dataStart) {
        try {
            TimedFlag result = new TimedFlag();
            result.enabled = false;
            result.timestampMillis = 0;

            // Need at least 4 + 8 + 5 = 17 bytes for the end marker
            if (fileLength < dataStart + 17) {
                return result;
            }

            // Read last 17 bytes: frameCount(4) + durationMs(8) + magicEnd(5)
            long markerStart = fileLength - 17;
            file.seek(markerStart);

            int frameCount = file.readInt();
            long durationMs = file.readLong();
            byte[] endMagic = new byte[MAGIC_END.length];
            file.readFully(endMagic);

            boolean magicMatch = true;
            for (int i = 0; i < MAGIC_END.length; i++) {
                if (endMagic[i] != MAGIC_END[i]) {
                    magicMatch = false;
                    break;
                }
            }

            if (!magicMatch) {
                return result;
            }

            // Sanity checks
            if (frameCount < 0 || durationMs < 0) return result;
            if (frameCount == 0 && durationMs > 0) return result;
            // The limit works out to 30*24*3600*1000*1000 = 2,592,000,000,000.
            if (durationMs > 30L * 24 * 3600 * 1000 * 1000) return result;

            // Sanity: at least 16 bytes per frame after the header
            long dataSize = fileLength - dataStart;
            if (dataSize < 0) return result;
            // dataSize also counts the trailer's own 17 bytes; for example, 10 frames need at
            // least 160 bytes after the header.
            if (frameCount > 0 && dataSize < (long) frameCount * 16) return result;

            result.enabled = true;
            result.timestampMillis = markerStart;
            return result;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public void close() throws IOException {
        file.close();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
