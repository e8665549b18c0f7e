/*
 * Holds one process-wide, nullable ScreenSettings in a static field anyone can assign.
 */
package settings

/** Settings of screen tagging, shared through [instance]. */
class ScreenSettings {
    companion object {
        /**
         * This is a plain static field that stays null until some caller assigns it.
         */
        @JvmField
        var instance: ScreenSettings? = null
    }
}
