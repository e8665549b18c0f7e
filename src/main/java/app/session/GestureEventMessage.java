/*
 * Builds log text for one GestureData. For kind 0 it writes a detailed line with a readable type
 * name plus the event's responsiveness, position, time, target name and id, and orientation. Any
 * other kind gives a short line with just the numeric type. The event is read when build runs, not
 * when the message is created, so later changes to it show in the text.
 */
package app.session;

import com.uxcam.screenaction.log.LogMessage;
import gesture.GestureData;

public final class GestureEventMessage implements LogMessage {
    public final int kind;
    public final GestureData event;

    public GestureEventMessage(GestureData event, int kind) {
        this.kind = kind;
        this.event = event;
    }

    @Override
    public final String build() {
        switch (kind){
            case 0:
                StringBuilder sb = new StringBuilder();
                sb.append("UXCam event ");
                // Codes without a label here, such as 7, 8, 9 or 13, print as plain numbers.
                // Listing 12 before 11 does not change the result.
                switch (event.type) {
                    case 0:
                        sb.append("SINGLE_TAP");
                        break;
                    case 1:
                        sb.append("DOUBLE_TAP");
                        break;
                    case 2:
                        sb.append("SWIPE_UP");
                        break;
                    case 3:
                        sb.append("SWIPE_DOWN");
                        break;
                    case 4:
                        sb.append("SWIPE_LEFT");
                        break;
                    case 5:
                        sb.append("SWIPE_RIGHT");
                        break;
                    case 6:
                        sb.append("LONG_PRESS");
                        break;
                    case 10:
                        sb.append("ORIENTATION_CHANGE");
                        break;
                    case 12:
                        sb.append("SCROLL");
                        break;
                    case 11:
                        sb.append("TRAIL");
                        break;
                    default:
                        sb.append(Integer.toString(event.type));
                }
                // For kind 0, event.target must be non-null because its name and id are read; the
                // short form never touches it.
                sb.append(" added RESPONSIVE ").append(event.responsive)
                        .append(" x: ").append(event.x)
                        .append(" y: ").append(event.y)
                        .append(" time: ").append(event.time)
                        .append(" screenAction name: ").append(event.target.getName())
                        .append(" screenAction Id: ").append(event.target.getId())
                        .append(" orientation: ").append(event.orientation);
                return sb.toString();
            default:
                return "normal gesture registered "+event.type;
        }
    }
}
