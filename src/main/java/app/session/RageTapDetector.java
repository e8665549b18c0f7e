/*
 * Collects taps into a running score. When a flush finds the score at or above the threshold, it
 * passes each collected tap to saveGestureResult, then logs one rageTap event stamped with the
 * first tap's session time and the screen shown at that time. saveTap is called for each tap
 * before flushRageTaps, and every flush, whether it emits or not, clears the taps and score. A
 * host whose delegate is a TimelineHandler must be attached before any event is emitted.
 */
package app.session;

import gesture.GestureData;
import app.media.MultiAdapter;
import app.gesture.RageTapCallback;
import com.uxcam.screenaction.log.Verbose;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class RageTapDetector {
    public RageTapCallback host;
    public ArrayList taps;
    public int score;
    public final int threshold;
    public final float maxInterval;
    public final int maxDistance;

    /**
     * Stores the arguments as threshold, maxInterval and maxDistance, in that order. host starts
     * null, so nothing is emitted until one is set.
     */
    public RageTapDetector(float tapDurationSeconds, int minTapCount, int cooldownMillis) {
        this.threshold = minTapCount;
        this.maxInterval = tapDurationSeconds;
        this.maxDistance = cooldownMillis;
        this.host = null;
        this.taps = new ArrayList<>();
    }

    public final void flushRageTaps() {
        ArrayList data;
        // All four conditions must hold; otherwise the collected taps are simply discarded by the
        // reset below. The delegate cast throws ClassCastException if the delegate is not a
        // TimelineHandler.
        if (this.score >= this.threshold && this.host != null && (data = this.taps) != null && !data.isEmpty()) {
            RageTapCallback par = this.host;
            Iterator iterator = this.taps.iterator();

            while (iterator.hasNext()) {
                GestureData datum = (GestureData) iterator.next();
                saveGestureResult(datum, ((TimelineHandler) par.delegate).uxGestureListener);
            }
            Verbose.LogTag tag = Verbose.LogTag.DEFAULT;
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.Companion.logInternal("++++++++++++++++++++++++++++++++", Verbose.LogLevel.DEBUG, tag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            HashMap<String, Object> rageTapEventParams = new HashMap<>();
            float tapX = ((GestureData) this.taps.get(0)).time;


            FactStore store = AppComponent.getInstance().getFactLog();
            OcclusionGestureListener listener = ((TimelineHandler) par.delegate).uxGestureListener;
            GestureData firstTap = (GestureData) this.taps.get(0);
            long timestamp;
            synchronized (listener.gestureResults) {
                GestureRecordedEvent touch = (GestureRecordedEvent) listener.gestureResults.get(firstTap);
                // Uses the recorded event for the first tap when one exists; -1 marks its absence.
                timestamp = touch != null
                        ? touch.getRawSessionTimeUs()
                        : -1L;
            }
            // For example, a first-tap time of 2.5 gives 2500000.
            if (timestamp < 0L) {
                    // Fall back to the tap time in seconds, converted to microseconds
                    timestamp = Math.round(tapX * 1E06);
            }
            // The screen shown at that time becomes the activity parameter, or an empty string
            // when none is found.
            ScreenTransition lease = store.findLeaseAt(timestamp);
            String screenName = lease != null ? lease.screenName : null;
            rageTapEventParams.put("activity", screenName != null ? screenName : "");
            AppComponent.getInstance().getSessionEventRecorder().logEvent("rageTap", timestamp, rageTapEventParams, null);
        }

        // The reset runs on every call, so a below-threshold batch is dropped rather than carried
        // into the next flush.
        this.taps = new ArrayList<>();
        this.score = 0;
    }

    public final void saveTap(GestureData touch) {
        this.taps.add(touch);
        int type = touch.type;
        // Type 0 adds one point and type 1 adds two; other types stay in the list without scoring.
        // For example, with a threshold of 3, one type-1 tap followed by one type-0 tap reaches
        // the threshold.
        if (type == 0) {
            ++this.score;
        } else if (type == 1) {
            ++this.score;
            ++this.score;
        }

    }

    /**
     * A tap with a recorded gesture event gets a LeaseFact for that gesture id, while a tap
     * without one is flagged rage on the tap itself. The map lookup and the fact add both run
     * under the map's lock.
     */
    private void saveGestureResult(GestureData gestureData, OcclusionGestureListener uxGestureListener) {
        GestureRecordedEvent touch = null;

        synchronized (uxGestureListener.gestureResults) {
            touch = (GestureRecordedEvent) uxGestureListener.gestureResults.get(gestureData);
            if (touch != null) {
                FactStore store = AppComponent.getInstance().getFactLog();
                store.addFact(new LeaseFact(touch.getGestureId()));
            }
        }

        if (touch == null) {
            gestureData.rage = true;
        }

        Verbose.LogTag tag = Verbose.LogTag.DEFAULT;
        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
            try {
                Verbose.Companion.logInternal("(" + gestureData.type + ", " + gestureData.time + ", " + gestureData.x + ", "
                        + gestureData.y + ") isRage: rage flagged", Verbose.LogLevel.DEBUG, tag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
