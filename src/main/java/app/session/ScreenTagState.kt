/*
 * Mutable holder of fragment screen-tracking state with no logic of its own; callers read and
 * write its fields directly.
 */
package app.session

/**
 * Fragment screen state of the tag repository: the screens collected by lifecycle phase, the
 * fragment count of the current activity, and the fragment data of each tagged screen.
 */
class ScreenTagState {
    @JvmField var fragmentStarted: Boolean = false
    @JvmField var activeFragmentCount: Int = 0
    @JvmField var lastTag: String? = null
    /**
     * The four callback sets keep insertion order; adding a screen already present changes nothing
     * and keeps its first position.
     */
    @JvmField val stopCallbacks: MutableSet<String> = LinkedHashSet()
    @JvmField val pauseCallbacks: MutableSet<String> = LinkedHashSet()
    @JvmField val resumeCallbacks: MutableSet<String> = LinkedHashSet()
    @JvmField val backgroundCallbacks: MutableSet<String> = LinkedHashSet()
    /** Screens whose name was built from more than one visible fragment. */
    @JvmField val multiFragmentScreens: MutableSet<String> = LinkedHashSet()
    /** Fragment data of each tagged screen, in tagging order. */
    @JvmField var entries: ArrayList<FragmentDataAssociation>? = ArrayList()
}
