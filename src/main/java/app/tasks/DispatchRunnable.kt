/*
 * Packs several unrelated background jobs into one Runnable type. run switches on kind and casts
 * target to the type that branch expects, so a kind paired with the wrong target fails with
 * ClassCastException, and an unlisted kind does nothing. The upload branch is the only one that
 * hands work on: it goes to the reporter's executor, guarded by the reporter's atomic flag.
 */
package app.tasks

import app.session.SessionTracker
import android.view.ViewGroup
import io.flutter.plugin.common.MethodChannel
import screenaction.ScreenActionTracker

/**
 * A posted task whose [kind] selects the work done on [target].
 * Kind 5: a method call was not implemented; tells the wrapped channel result on this thread.
 * Kind 15: the first frame after a launch was drawn; stores the time to initial display.
 * Kind 19: the checkpoint manager's periodic check (every 120 s): a checkpoint once facts came since the last one.
 * Kind 20: the upload reporter's flush (CacheManager.triggerFlush), on its executor, one at a time:
 * the sessions recorded offline whose data is ready are verified again, and each that gets a
 * backend session leaves the offline count and is queued.
 * Kind 23: the layout walk of a screen-action tracker, over its activity's window.
 */
class DispatchRunnable(@JvmField val kind: Int, @JvmField val target: Any?) : Runnable {

    override fun run() {
        when (kind) {
            5 -> (target as MethodChannel.Result).notImplemented()
            15 -> {
                val tracker = target as SessionTracker
                // A clock moving backwards gives 0 rather than a negative time.
                val elapsed = System.currentTimeMillis() - tracker.lastTimestamp
                tracker.state.timeToInitialDisplay = if (elapsed > 0L) elapsed else 0L
            }
            19 -> (target as app.session.CheckpointManager).checkTimeThreshold()
            20 -> {
                val reporter = target as androidx.appcompat.widget.z1_2
                val running = reporter.V as java.util.concurrent.atomic.AtomicBoolean
                // The flag makes triggers coalesce: while a pass is queued but not yet started,
                // further calls submit nothing.
                if (running.compareAndSet(false, true)) (reporter.w as java.util.concurrent.ExecutorService).execute {
                    // One pass at a time (the executor has one thread); a request made from here on
                    // runs another pass after this one, which reads the sessions anew.
                    running.set(false)
                    val cache = reporter.d as app.core.ComponentHolder
                    // Picks the paused sessions other than the current one and copies them into a
                    // list before reverification starts.
                    val sessions = ArrayList(cache.sessions.values.filter { it.paused && !app.session.HashUtils.areEqual(it.id, app.session.HashUtils.currentSessionId()) })
                    val verifier = app.session.BatchReverifier(sessions, app.recording.SessionRecorder(0), app.session.Endpoints.getRootUrl(true))
                    // runBlocking holds the executor thread until reverification finishes; each
                    // returned pair maps a local ID to its backend ID.
                    for ((localId, backendId) in kotlinx.coroutines.runBlocking { verifier.reverify() }) {
                        // A session removed from the cache in the meantime is skipped.
                        val session = cache.findSession(localId) ?: continue
                        app.session.SessionUploadHandler.scheduleUpload(session, "[BATCH-UPLOAD]") // no longer offline
                        cache.saveSession(localId, backendId, session.sourceFile)
                        (reporter.i as app.session.SessionUploadHandler).processSession(session)
                    }
                }
            }
            // The walk runs only if the activity, its window and a ViewGroup decor view all exist.
            23 -> (target as ScreenActionTracker).run { (activity?.window?.decorView as? ViewGroup)?.let(::startLoop) }
            else -> {}
        }
    }
}
