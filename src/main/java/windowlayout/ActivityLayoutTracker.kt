/*
 * Tracks window layout info per activity for registered listeners and passes activity windows to
 * an optional EmbeddingFacade. The first listener for an activity starts the facade on its window
 * token, either at once or through an AttachStateListener on the decor view. Later listeners
 * receive the layout info cached on that activity's earliest wrapper. Removing a callback drops
 * all of its wrappers and unregisters each activity left without listeners. Both changes run under
 * one lock, and without a facade, new listeners get an empty layout info.
 */
package windowlayout

import android.app.Activity
import android.content.Context
import callbacks.ActivityTracker
import consumers.LayoutInfoConsumer
import executors.CallbackExecutor
import windowbackend.WindowLayoutComponent
import windowinfo.WindowLayoutInfo
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class ActivityLayoutTracker(val delegate: EmbeddingFacade?) :
    WindowLayoutComponent {

    /**
     * Each wrapper pairs one callback with one activity, so a callback added for two activities
     * has two wrappers.
     */
    val listeners = CopyOnWriteArrayList<LayoutCallbackWrapper>()

    companion object {
        // The lock lives in the companion, so every instance shares it.
        val lock = ReentrantLock()
        @Volatile
        var instance: ActivityLayoutTracker? = null
    }

    init {
        // Registration happens only at construction, so a null delegate leaves the tracker
        // unregistered.
        delegate?.registerTracker(ActivityTracker(13, this))
    }

    override fun removeListener(callback: LayoutInfoConsumer) {
        lock.withLock {
            // With no delegate, nothing is removed.
            val del = delegate ?: return
            val matching = listeners.filter { it.callback === callback }
            listeners.removeAll(matching)
            // Stop tracking an activity once no listener is left for it.
            for (w in matching) {
                val act = w.activity
                // With two callbacks on activity A, removing one keeps A registered, and removing
                // the second unregisters it.
                if (listeners.none { it.activity == act }) {
                    del.unregisterActivity(act)
                }
            }
        }
    }

    override fun addListener(
        context: Context,
        executor: CallbackExecutor,
        callback: LayoutInfoConsumer
    ) {
        val activity = context as? Activity
        val delivered: Boolean
        if (activity != null) {
            lock.withLock {
                val del = delegate
                if (del == null) {
                    callback.accept(WindowLayoutInfo(emptyList()))
                    return
                }
                // This is checked before the new wrapper is added; otherwise it would always find
                // the wrapper and be false.
                val isFirst = listeners.none { it.activity == activity }
                val wrapper = LayoutCallbackWrapper(activity, executor, callback)
                listeners.add(wrapper)
                if (isFirst) {
                    // A null token means the window is not attached yet, so the facade is handed
                    // to an AttachStateListener instead.
                    val token = activity.window?.attributes?.token
                    if (token != null) {
                        del.onWindowTokenAvailable(token, activity)
                    } else {
                        activity.window.decorView.addOnAttachStateChangeListener(
                            AttachStateListener(del, activity)
                        )
                    }
                    delivered = true
                } else {
                    // The activity is already tracked: hand over its last known layout info.
                    val existing = listeners.firstOrNull { it.activity == activity }
                    val info = existing?.layoutInfo
                    if (info != null) {
                        wrapper.layoutInfo = info
                        wrapper.callback.accept(info)
                        delivered = true
                    } else {
                        // With no cached info, nothing is sent now, rather than an empty layout.
                        delivered = true
                    }
                }
            }
        } else {
            delivered = false
        }
        // Only contexts that are not an Activity reach this point undelivered.
        if (!delivered) {
            callback.accept(WindowLayoutInfo(emptyList()))
        }
    }
}
