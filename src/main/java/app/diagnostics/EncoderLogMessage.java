/*
 * Formats one finished-encoding log line from values captured at construction.
 */
package app.diagnostics;

import com.uxcam.screenaction.log.LogMessage;

import java.io.File;

/** Log text about an encoder's output file: the encoder, the file and its size. */
public final class EncoderLogMessage implements LogMessage {
    public final Object encoder;
    public final long size;
    public final File file;
    public final int kind;

    public EncoderLogMessage(Object encoder, long size, File file, int kind) {
        this.encoder = encoder;
        this.size = size;
        this.file = file;
        this.kind = kind;
    }

    @Override
    public final String build() {
        // Example: size 2048 gives "Encoding finished (<encoder class>): fileSize=2048 bytes,
        // file=<absolute path>". The encoder and the file must be non-null, because both are
        // dereferenced.
        return "Encoding finished (" + this.encoder.getClass().getSimpleName() + "): fileSize=" + this.size
                + " bytes, file=" + this.file.getAbsolutePath();
    }
}
