/*
 * Log text from a label and a map; kind 0 selects one static formatter and every other kind the
 * other, both given the same label and map.
 */
package app.lifecycle;

import com.uxcam.UXCam;
import com.uxcam.screenaction.log.LogMessage;

import java.util.Map;

public final class MapLogMessage implements LogMessage {
    public final int kind;
    public final String label;
    public final Map extras;

    public MapLogMessage(int i, String str, Map map) {
        this.kind = i;
        this.label = str;
        this.extras = map;
    }

    @Override // com.uxcam.screenaction.log.LogMessage
    public final String build() {
        switch (this.kind) {
            case 0:
                return UXCam.a(this.label, this.extras);
            default:
                return UXCam.I(this.label, this.extras);
        }
    }
}
