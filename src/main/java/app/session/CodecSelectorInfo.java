/*
 * Bundles four boolean probe results about video encoding into an immutable log message whose
 * build produces one diagnostic line.
 */
package app.session;

import android.os.Build;

import com.uxcam.screenaction.log.LogMessage;

/**
 * Aggregated codec selector probe results for diagnostics.
 */
public final class CodecSelectorInfo implements LogMessage {
    public final boolean isEmulator;
    public final boolean hasHwEncoder;
    public final boolean isMediaCodecDenied;
    public final boolean requiresGL;

    public CodecSelectorInfo(boolean isEmulator, boolean hasHwEncoder,
                                    boolean isMediaCodecDenied, boolean requiresGL) {
        this.isEmulator = isEmulator;
        this.hasHwEncoder = hasHwEncoder;
        this.isMediaCodecDenied = isMediaCodecDenied;
        this.requiresGL = requiresGL;
    }

    @Override
    public String build() {
        // The API level is read from the running device each time build is called rather than
        // stored with the flags, so the line reflects the current platform.
        return "CodecSelector: isEmulator=" + isEmulator +
                " hasHwEncoder=" + hasHwEncoder +
                " isMediaCodecDenied=" + isMediaCodecDenied +
                " requiresGL=" + requiresGL +
                " apiLevel=" + Build.VERSION.SDK_INT;
    }
}
