/*
 * One object serves three callback interfaces, and its behavior depends on what target holds and
 * on the int state. As a log message it reports an unexpected params type, naming the target's
 * class. As an observer it forwards state to a PlaybackListener: as a state change when kind is 2,
 * otherwise as a source change with target as the source. As a view callback it applies state to a
 * SideSheetBehavior. The settle is deferred to a posted runnable when the sheet's parent has a
 * layout pending and the sheet is attached.
 */
package app.session;

import android.view.View;
import android.view.ViewParent;

import com.google.android.material.sidesheet.SideSheetBehavior;
import com.uxcam.screenaction.log.LogMessage;

import java.lang.ref.Reference;
import java.util.WeakHashMap;

import helpers.Helpers;
import viewcompat.ViewUtils;
import tasks.SettleRunnable;
import viewactions.ViewCallback;
import text.ConfigFormatter;
import media.MediaStateHolder;
import playback.PlaybackListener;
import playback.PlaybackState;
import playback.PlaybackSource;
import observers.ActivityCountingBackgroundObserver;

public final class SideSheetStateTask implements LogMessage, ActivityCountingBackgroundObserver, ViewCallback {
    public final Object target;
    public final int state;
    public final int kind;

    public SideSheetStateTask(int state, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.state = state;
    }

    /**
     * Sets kind to 0, which invoke treats like any kind other than 2: a source change.
     */
    public SideSheetStateTask(int state, Object target) {
        this.kind = 0;
        this.state = state;
        this.target = target;
    }


    @Override // com.uxcam.screenaction.log.LogMessage
    public String build() {
        StringBuilder builder = Helpers.startBuilder(this.state, "RootViewsFinder: Unexpected params type at ", ": ");
        Object obj = this.target;
        // Prints "null" instead of failing when no target was given.
        builder.append(obj != null ? obj.getClass().getName() : "null");
        return builder.toString();
    }

    @Override // observers.ActivityCountingBackgroundObserver
    public void invoke(Object consumer) {
        switch (this.kind) {
            case 2:
                MediaStateHolder holder = (MediaStateHolder) this.target;
                PlaybackListener listener = (PlaybackListener) consumer;
                PlaybackState playbackState = holder.state;
                listener.onStateChanged(this.state);
                return;
            default:
                PlaybackSource source = (PlaybackSource) this.target;
                ((PlaybackListener) consumer).onSourceChanged(source, this.state);
                return;
        }
    }

    @Override // viewactions.ViewCallback
    public boolean setStateFromView(View view) {
        SideSheetBehavior behavior = (SideSheetBehavior) this.target;
        int newState = this.state;
        // State 1 (dragging) and state 2 (settling) are refused with IllegalArgumentException.
        if (newState == 1 || newState == 2) {
            throw new IllegalArgumentException(ConfigFormatter.concat(new StringBuilder("STATE_"), newState == 1 ? "DRAGGING" : "SETTLING", " should not be set externally."));
        }
        Reference reference = behavior.viewRef;
        // With no live sheet view there is nothing to settle, so the state is stored directly.
        if (reference == null || reference.get() == null) {
            behavior.setStateInternal(newState);
            return true;
        }
        View sheetView = (View) behavior.viewRef.get();
        SettleRunnable settle = new SettleRunnable(newState, 1, behavior);
        ViewParent parent = sheetView.getParent();
        // Posting defers the settle until the pending layout pass has run; a detached view is not
        // posted to.
        if (parent != null && parent.isLayoutRequested()) {
            WeakHashMap weakHashMap = ViewUtils.transitionNames;
            if (sheetView.isAttachedToWindow()) {
                sheetView.post(settle);
                return true;
            }
        }
        // Runs right away when there is no parent, no layout is pending or the view is detached;
        // every path returns true.
        settle.run();
        return true;
    }
}
