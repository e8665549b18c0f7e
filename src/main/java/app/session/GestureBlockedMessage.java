/*
 * Log message for a gesture that was not recorded. It holds the gesture code, the screen position
 * and a reason code that picks the text.
 */
package app.session;

import com.uxcam.screenaction.log.LogMessage;

public final class GestureBlockedMessage implements LogMessage {
    public final int gesture;
    public final int reason;
    public final float x;
    public final float y;

    /**
     * Arguments come as gesture, x, y, reason, which differs from the field order.
     */
    public GestureBlockedMessage(int gesture, float x, float y, int reason) {
        this.reason = reason;
        this.gesture = gesture;
        this.x = x;
        this.y = y;
    }

    @Override
    public final String build() {
        // Reasons 0 and 1 have their own texts; every other value, negatives included, gives the
        // paused text.
        switch (reason){
            case 0:
                return "Gesture blocked: session not started (gesture=" + gesture + ", x=" + x + ", y=" + y + ")";
            case 1:
                return "Gesture blocked: no committed screen for gesture time (gesture=" + gesture + ", x=" + x + ", y=" + y
                        + ")";
            default :
                return "Gesture blocked: recording is paused (gesture=" + gesture + ", x=" + x + ", y=" + y + ")";
        }
    }
}
