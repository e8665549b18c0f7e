/*
 * Schedules screen tracking when a fragment resumes and forwards pause events to a delegate. Both
 * callbacks act only after the settings latch has fired. A resume stores the fragment, sets the
 * schedule flag, and posts a FragmentResumeTask built with this tracker and the manager. The task
 * goes to the fragment's view when there is one, and otherwise to the main looper.
 */
package app.session

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.delegate.DelegatingHandler
import app.tasks.FragmentResumeTask

/**
 * Fragment lifecycle callbacks that schedule screen tracking when a fragment resumes
 */
class ScreenFragmentTracker(uxConfigRepository: ConfigHolder) : FragmentManager.FragmentLifecycleCallbacks() {
    internal lateinit var fragment: Fragment
    /**
     * This is set before posting, so later resumes skip scheduling for as long as it stays true.
     */
    internal var isPostScheduled = false
    private val callbackHolder = DelegatingHandler(20)
    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
        super.onFragmentResumed(fm, f)
        if (!NavHostFragmentDetector.isNavHostFragment(f)) {
            // The latest resumed fragment is recorded even when no task ends up being posted.
            fragment = f
            // The !! throws if the container has no settings holder yet.
            val latch = ScreenActionContainer.getInstance().settingsStateHolder!!
            if (latch.fired && !isPostScheduled) {
                isPostScheduled = true
                val task = FragmentResumeTask(this@ScreenFragmentTracker, fm)
                val view = fragment.view
                // Posting to the view runs the task after the view's pending work; without a view
                // the main thread is used instead.
                if (view != null) {
                    view.post(task)
                    return
                }
                // No view yet, fall back to the main thread
                Handler(Looper.getMainLooper()).post(task)
            }
        }
    }

    override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
        super.onFragmentPaused(fm, f)
        val latch = ScreenActionContainer.getInstance().settingsStateHolder!!
        if (latch.fired) {
            try {
                // Pausing is reported to the delegate as onFragmentDestroyed. Any Throwable from
                // the cast or the call is swallowed, so a pause never fails.
                val handler = callbackHolder.target as FragmentScreenTracker?
                handler?.onFragmentDestroyed(fm, f)
            } catch (e: Throwable) {
            }
        }
    }


}
