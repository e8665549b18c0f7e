/*
 * Holds the last activity name used for fragment screen names and forwards screen tags to TagInfo.
 */
package app.session

/**
 * Holds the simple name of the activity last started, which the fragment tracker uses as the base
 * of its screen names.
 */
class ManagerHelper {
    /**
     * Empty until an activity name is assigned.
     */
    @JvmField
    var activityName: String = ""

    companion object {
        /** Tags the current screen with [name]. */
        @JvmStatic
        fun tagScreen(name: String) {
            TagInfo.tagScreen(name)
        }
    }
}
