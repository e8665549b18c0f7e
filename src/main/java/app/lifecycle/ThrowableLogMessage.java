/*
 * Log text for a throwable; kinds 0 to 2 each use a static formatter, and any other kind reports a
 * missing text-occlusion fallback with the throwable's message.
 */
package app.lifecycle;

import com.uxcam.UXCam;
import com.uxcam.screenaction.log.LogMessage;

public final class ThrowableLogMessage implements LogMessage {
    public final int kind;
    public final Throwable throwable;

    public ThrowableLogMessage(Throwable th, int i) {
        this.kind = i;
        this.throwable = th;
    }

    @Override // com.uxcam.screenaction.log.LogMessage
    public final String build() {
        switch (this.kind) {
            case 0:
                return UXCam.u(this.throwable);
            case 1:
                return UXCam.r(this.throwable);
            case 2:
                return UXCam.F(this.throwable);
            default:
                // A null message appears as the word null.
                return "AI text occlusion fallback is missing: " + this.throwable.getMessage();
        }
    }
}
