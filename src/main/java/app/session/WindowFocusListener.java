/*
 * Measures time to interactive once per registration. When the activity window gains focus, it
 * stores the time elapsed since tracker.lastTimestamp and then unregisters itself. Focus losses do
 * nothing.
 */
package app.session;

import android.app.Activity;
import android.view.ViewTreeObserver;

public final class WindowFocusListener implements ViewTreeObserver.OnWindowFocusChangeListener {
    public final SessionTracker tracker;
    public final Activity activity;

    public WindowFocusListener(SessionTracker sessionTracker, Activity activity) {
        this.tracker = sessionTracker;
        this.activity = activity;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus){
            long now = System.currentTimeMillis();

            long diff = now - tracker.lastTimestamp;

            // A clock reading at or before lastTimestamp stores 0, never a negative duration.
            tracker.state.timeToInteractive = (diff > 0) ? diff : 0L;

            // Remove this listener
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnWindowFocusChangeListener(this);
        }
    }
}
