/*
 * Keeps a tracker's fragment-screen bookkeeping: the running session's tag state, the previous
 * cycle's pause and stop screens, a collecting flag and a list of flushed screens.
 * resetFragmentState clears only the session state's last tag and its two collections, and leaves
 * the history sets and the flushed list as they are. resolveScreenName maps a null or blank name
 * to "unknown" and returns any other name unchanged.
 */
package app.tagging

import app.session.ScreenTagState

/** Screen tag repository of the fragment tracker, built over a [store]. */
class ScreenTagRepository(@JvmField val store: Any) {

    /** The fragment screen state of the running session. */
    @JvmField
    val sessionState: ScreenTagState = ScreenTagState()

    /** The pause and stop screens of the previous cycle (one cycle of history). */
    @JvmField
    val previousStopCallbacks: MutableSet<String> = LinkedHashSet()

    @JvmField
    val previousPauseCallbacks: MutableSet<String> = LinkedHashSet()

    /** Set while the tracker gathers the screens of a destroyed activity. */
    @JvmField
    var collecting: Boolean = false

    /** Screens handed over by [flushScreens], in order. */
    @JvmField
    val flushedScreens: MutableList<String?> = ArrayList()

    /** The base screen name of an activity: its simple name, or "unknown" when blank. */
    fun resolveScreenName(activityName: String?): String =
        if (activityName.isNullOrBlank()) "unknown" else activityName

    /** Forgets the fragment screens of the current activity. */
    fun resetFragmentState() {
        sessionState.lastTag = null
        sessionState.resumeCallbacks.clear()
        sessionState.multiFragmentScreens.clear()
    }

    /** Keeps the screens gathered from one activity's fragments. */
    fun flushScreens(screens: List<String?>) {
        // Appends the screens as given, keeping nulls and repeats.
        flushedScreens.addAll(screens)
    }
}
