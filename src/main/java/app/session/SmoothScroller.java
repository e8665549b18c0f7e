/*
 * Holds one pending scroll request for a RecyclerView and applies it in performScroll. A
 * non-negative targetPosition causes an immediate jump. Otherwise, if running is set,
 * smoothScrollBy is called with dx, dy, the interpolator and duration. Each applied request clears
 * running, so the caller must set it again for every smooth scroll.
 */
package app.session;

import android.util.Log;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.RecyclerView;

public final class SmoothScroller {
    public boolean running;
    public int dx;
    public int dy;
    public int duration;
    public int targetPosition;
    public int updateCount;
    public Object interpolator;

    public SmoothScroller() {
        // With these defaults the first performScroll jumps to position 1. Because updateCount
        // already sits at its limit, a smooth scroll before any idle call warns at once.
        duration = 150000;
        targetPosition = 1;
        updateCount = 10;
        running = false;
    }

    public void performScroll(RecyclerView recyclerView) {
        final int targetPosition = this.targetPosition;

        // The jump wins over a smooth scroll and is consumed by setting targetPosition to -1, so
        // later calls take the smooth path.
        if (targetPosition >= 0) {
            this.targetPosition = -1;
            recyclerView.scrollToPosition(targetPosition);
            running = false;
            return;
        }

        if (running) {
            // interpolator is stored as Object and cast here, so a value that is not an
            // Interpolator throws ClassCastException.
            Interpolator interpolator = (Interpolator) this.interpolator;
            // Both branches reject any duration below 1; whether an interpolator is set only picks
            // the message.
            if (interpolator != null && duration < 1) {
                throw new IllegalStateException(
                        "If you provide an interpolator, you must set a positive duration");
            } else if (this.duration < 1) {
                throw new IllegalStateException("Scroll duration must be a positive number");
            }
            recyclerView.smoothScrollBy(dx, dy, interpolator, this.duration);
            // Counts consecutive smooth updates; an idle call with running false resets it, so the
            // warning fires on every update past the tenth in a row.
            updateCount++;
            if (updateCount > 10) {
                // Repeated updates without an intervening reset
                Log.e("RecyclerView", "Smooth Scroll action is being updated too frequently. Make sure"
                        + " you are not changing it unless necessary");
            }
            running = false;
        } else {
            updateCount = 0;
        }
    }

    /**
     * Copies all seven fields; the interpolator reference is shared, not duplicated.
     */
    public SmoothScroller( SmoothScroller other) {
        dx = other.dx;
        dy = other.dy;
        duration = other.duration;
        targetPosition = other.targetPosition;
        updateCount = other.updateCount;
        interpolator = other.interpolator;
        running = other.running;
    }

    /**
     * All fields keep Java defaults, so duration is 0 and the first performScroll jumps to
     * position 0.
     */
    public SmoothScroller(int unused) {}
}
