/*
 * Formats the size of the finished video together with the kind it was built with.
 */
package app.diagnostics;

import com.uxcam.screenaction.log.LogMessage;

/** Log text about the size of the video file an encoder finished. */
public final class SizeLogMessage implements LogMessage {
    public final long size;
    public final int kind;

    public SizeLogMessage(long size, int kind) {
        this.size = size;
        this.kind = kind;
    }

    @Override
    public final String build() {
        // Example: size 1024 and kind 3 give "Video file size: 1024 bytes (kind 3)".
        return "Video file size: " + this.size + " bytes (kind " + this.kind + ")";
    }
}
