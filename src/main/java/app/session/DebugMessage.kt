package app.session

import com.uxcam.screenaction.log.LogMessage

/**
 * Log text chosen by a code. The original wording is lost; the text says plainly what happens
 * where the code is used, and a code with no known use names itself.
 */
class DebugMessage(val code: Int) : LogMessage {
    override fun build(): String = when (code) {
        27 -> "Automatic session start skipped while rate limited"
        else -> "Debug message $code"
    }
}
