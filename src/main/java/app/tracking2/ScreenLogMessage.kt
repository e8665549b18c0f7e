/*
 * Builds log text for one screen on demand, with the wording chosen by code.
 */
package app.tracking2

import com.uxcam.screenaction.log.LogMessage

/** Log text about one screen; [code] says which step (8: a screen read from an occlusion rule). */
class ScreenLogMessage(@JvmField val screen: String?, @JvmField val code: Int) : LogMessage {
    override fun build(): String = when (code) {
        // A null screen prints as "null".
        8 -> "Occlusion rule screen: $screen"
        else -> "Screen log $code: $screen"
    }
}
