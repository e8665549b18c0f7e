/*
 * Picks a fixed log text by integer code; only the codes listed here have their own wording.
 */
package app.session;

import com.uxcam.screenaction.log.LogMessage;

/**
 * Log text chosen by a code. The original wording is lost; each text says plainly what happens
 * where the code is used, and a code with no known use names itself.
 */
public final class MapViewDelegate implements LogMessage {
    /**
     * Public and final, so callers can read the code back.
     */
    public final int code;

    public MapViewDelegate(int code) {
        this.code = code;
    }

    @Override // LogMessage
    public final String build() {
        // For example, code 27 gives the null video-sink text, while an unlisted code such as 5
        // builds "Log message 5".
        switch (this.code) {
            case 0:
                return "Main thread blocked, thread stacks captured";
            case 1:
                return "Main thread blocked past the ANR timeout, reporting ANR";
            case 22:
                return "No video frames were encoded";
            case 26:
                return "Failed to finish video sink";
            case 27:
                return "Video sink is null, cannot drain encoder";
            case 28:
                return "Failed to set video sink output format";
            case 29:
                return "Frame has no presentation time, skipping";
            default:
                return "Log message " + this.code;
        }
    }
}
