/*
 * Log text describing an occlusion setting; kind 0 uses one static formatter and any other kind a
 * second, each given the stored occlusion.
 */
package app.lifecycle;

import com.uxcam.UXCam;
import com.uxcam.screenaction.log.LogMessage;
import com.uxcam.screenshot.model.UXCamOcclusion;

public final class OcclusionLogMessage implements LogMessage {
    public final int kind;
    public final UXCamOcclusion occlusion;

    public OcclusionLogMessage(UXCamOcclusion occlusion, int i) {
        this.kind = i;
        this.occlusion = occlusion;
    }

    @Override // com.uxcam.screenaction.log.LogMessage
    public final String build() {
        switch (this.kind) {
            case 0:
                return UXCam.b(this.occlusion);
            default:
                return UXCam.l(this.occlusion);
        }
    }
}
