/*
 * Carries one integer and a kind, used either as log text through build or as an action on a
 * target through invoke; the two methods switch on kind independently.
 */
package app.lifecycle;

import com.uxcam.UXCam;
import com.uxcam.screenaction.log.LogMessage;

import app.config.MutableOptions;
import app.config.Options;
import app.config.OptionsSource;
import app.functions.Invokable;
import app.listeners.CountState;
import app.listeners.CountTarget;

import helpers.Helpers;

public final class FrameCountLogMessage implements LogMessage, Invokable {
    public final int kind;
    public final int count;

    /**
     * Argument order is count then kind, the reverse of the field order.
     */
    public FrameCountLogMessage(int i, int i2) {
        this.kind = i2;
        this.count = i;
    }

    @Override // com.uxcam.screenaction.log.LogMessage
    public final String build() {
        switch (this.kind) {
            case 0:
                return UXCam.i(this.count);
            default:
                // Any kind but 0 gives the remux PTS-adjustment text with count placed between the
                // two fragments.
                return Helpers.concatIntAndStrings(this.count, "H264ToMp4Remuxer: adjusted PTS for ", " frames");
        }
    }

    @Override // Invokable
    public final void invoke(Object obj) {
        switch (this.kind) {
            case 2:
                CountTarget target = (CountTarget) obj;
                int i = this.count;
                target.applyCount(i);
                return;
            default:
                Options options = (Options) obj;
                MutableOptions mutableOptions = (MutableOptions) options;
                int i2 = this.count;
                // Count 1 also turns singleMode on; any other count sets only mode, e.g. 3 gives
                // mode 3 with singleMode left as it was.
                if (i2 == 1) {
                    mutableOptions.singleMode = true;
                }
                mutableOptions.mode = i2;
                return;
        }
    }

    public FrameCountLogMessage(OptionsSource source, int count, CountState state, CountState otherState) {
        // The fixed kind 3 sends invoke to the options branch; source and both states are not
        // stored.
        this.kind = 3;
        this.count = count;
    }
}
