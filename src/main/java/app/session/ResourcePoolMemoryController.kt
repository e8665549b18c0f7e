/*
 * Holds a settings applier and reports memory failures as error events through SessionEvent2.
 */
package app.session

import app.occlusion.OcclusionManager as SettingsApplier

class ResourcePoolMemoryController(val resourcePoolManager: SettingsApplier) {

    companion object {
        fun reportMemoryFailure(reason: String) {
            val eventName = "Memory"
            // Filling the #event# placeholder yields the message "[ Memory ]".
            val message =
                "[ #event# ]".replace("#event#", eventName)
            SessionEvent2.logErrorEvent(
                message,
                hashMapOf(
                    "site_of_error" to "ResourcePoolMemoryController",
                    "reason" to reason
                )
            )
        }
    }
}
