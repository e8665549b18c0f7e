/*
 * Finishes handling one detected gesture. It first decides whether the gesture counts as
 * responsive ("snap") for its event-sink view. For a complete gesture it records that value
 * against the newest type-11 gesture fact in the fact log. It then removes the gesture data from
 * OcclusionGestureListener and sends the occlusion result. The shared one-element collectingEvents
 * array works as a flag: only the first call that finds it false starts swipe tracking.
 */
package app.session

import app.core.CodecHolder
import com.uxcam.screenaction.log.Verbose
import com.uxcam.screenaction.models.UXCamView
import gesture.GestureData
import model.EventSink
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Handles gesture routing: event sink -> gesture session.
 */
class TouchEventHandler(
    val gestureTracker: OcclusionGestureListener,
    val gestureData: GestureData,
    val coordinates: FactLog,
    val isEvent: Boolean,
    val timestamp: Long,
    val collectingEvents: BooleanArray,
) {
    /**
     * Routes an event sink to the gesture session.
     * Attaches the sink to the gesture, determines snap status,
     * updates the latest matching fact entry and passes the gesture on.
     */
    fun onGestureDetected(nativeEventSink: EventSink?) {
        if (nativeEventSink != null) {
            Verbose.debugD({ "Gesture event sink: $nativeEventSink" }, Verbose.LogTag.DEFAULT)
        }
        val rec = AppComponent.getInstance().screenActionSettings
        val type = gestureData.type
        // When the type is 10 or screen-action settings are disabled, the else branch marks the
        // gesture responsive without looking at the sink. When the type passes but the sink is
        // null, responsive keeps whatever value it already had.
        if (type != 10 && rec.enabled) {
            if (nativeEventSink != null) {
                val sink: EventSink = nativeEventSink
                gestureData.target = sink

                // Gesture types 0, 1 and 6 snap when the view is responsive;
                // the others snap when the view can scroll in the gesture's direction.
                if (type != 0 && type != 1 && type != 6) {
                    // Directional types are evaluated only when there is a view and the gesture is
                    // complete or has type 11; otherwise responsive is left unchanged.
                    if (sink.view != null && (gestureData.isComplete() || gestureData.type == 11)) {
                        gestureData.target = sink
                        val uxcamView: UXCamView = sink.view!!
                        @Suppress("UNUSED_VARIABLE")
                        val scrollableUp = uxcamView.isScrollableUp()
                        @Suppress("UNUSED_VARIABLE")
                        val scrollableDown = uxcamView.isScrollableDown()
                        @Suppress("UNUSED_VARIABLE")
                        val scrollableLeft = uxcamView.isScrollableLeft()
                        @Suppress("UNUSED_VARIABLE")
                        val scrollableRight = uxcamView.isScrollableRight()

                        // Type 2 snaps if the view can scroll up, 3 if it can scroll down, 4 if
                        // right, 5 if left, and 11 always. For example, a type-4 gesture on a view
                        // that can scroll right becomes responsive, while a type-7 gesture keeps
                        // its previous value.
                        if (gestureData.type == 2 &&
                            uxcamView.isScrollableUp()
                        ) {
                            gestureData.responsive = true
                        } else if (gestureData.type == 3 &&
                            uxcamView.isScrollableDown()
                        ) {
                            gestureData.responsive = true
                        } else if (gestureData.type == 4 &&
                            uxcamView.isScrollableRight()
                        ) {
                            gestureData.responsive = true
                        } else if (gestureData.type == 5 &&
                            uxcamView.isScrollableLeft()
                        ) {
                            gestureData.responsive = true
                        } else if (gestureData.type == 11) {
                            gestureData.responsive = true
                        }
                    }
                } else if (sink.view != null && CodecHolder.platform != "flutter") {
                    val uxcamView: UXCamView = sink.view!!
                    gestureData.responsive = uxcamView.isResponsive()
                }

                if (gestureData.isComplete()) {
                    val snap = gestureData.responsive
                    val factLog = AppComponent.getInstance().getFactLog()
                    val entries: CopyOnWriteArrayList<*> = factLog.gestureFacts
                    // Update the most recent entry of type 11
                    for (index in entries.size - 1 downTo 0) {
                        val entry = entries[index] as GestureRecordedEvent
                        if (entry.snapshot.gesture == 11) {
                            // Adds a new update fact that points at the entry's gestureId instead
                            // of changing the stored entry.
                            factLog.addFact(GestureScreenActionUpdated(entry.gestureId, snap, null))
                            break
                        }
                    }
                }

                gestureData.toString()
                // Logging is wrapped so that an exception while building the message cannot stop
                // the gesture from being routed.
                try {
                    Verbose.debugD({ "Gesture: $gestureData" }, Verbose.LogTag.DEFAULT)
                } catch (e: Exception) {
                    // ignored
                }
            }
        } else {
            gestureData.responsive = true
        }

        // Runs on every path, so the gesture is always removed and its occlusion result always
        // sent, whatever branch was taken above.
        OcclusionGestureListener.removeGestureData(gestureData)
        gestureTracker.sendOcclusionResult(coordinates, gestureData, isEvent, timestamp)

        // The check and the set use the caller's shared array, so with a given array trackSwipe
        // fires only for the first gesture that finds the flag false.
        if (!collectingEvents[0]) {
            collectingEvents[0] = true
            gestureTracker.trackSwipe(gestureData)
        }
    }
}
