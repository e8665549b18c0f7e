/*
 * Log text built from a name and a JSON payload; kind 0 selects one static formatter and any other
 * kind the second, both receiving the same two values.
 */
package app.lifecycle;

import com.uxcam.UXCam;
import com.uxcam.screenaction.log.LogMessage;

import org.json.JSONObject;

public final class JsonLogMessage implements LogMessage {
    public final int kind;
    public final String name;
    public final JSONObject payload;

    public JsonLogMessage(String str, JSONObject payload, int i) {
        this.kind = i;
        this.name = str;
        this.payload = payload;
    }

    @Override // com.uxcam.screenaction.log.LogMessage
    public final String build() {
        switch (this.kind) {
            case 0:
                return UXCam.q(this.name, this.payload);
            default:
                return UXCam.w(this.name, this.payload);
        }
    }
}
