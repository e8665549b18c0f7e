/*
 * A posted step of ScreenFragmentTracker that hands the tracked fragment to the screen tag
 * manager.
 */
package app.tasks

import androidx.fragment.app.FragmentManager
import app.session.ScreenFragmentTracker
import app.session.ScreenActionContainer

/** Reports the resumed fragment's screen once its view is laid out, then allows the next post. */
internal class FragmentResumeTask(
    private val tracker: ScreenFragmentTracker,
    private val fragmentManager: FragmentManager
) : Runnable {
    override fun run() {
        // The flag is cleared before reporting, so another post can be scheduled even if the
        // report throws.
        tracker.isPostScheduled = false
        ScreenActionContainer.getInstance().getScreenTagManager().onFragmentStarted(fragmentManager, tracker.fragment)
    }
}
