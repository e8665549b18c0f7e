/*
 * Gives internal code a lazy logging form: verbose checks the verbose switch once, then runs the
 * block with VerboseScope as its receiver, whose functions build each message and send it to
 * Verbose.
 */
package app.session

import com.uxcam.screenaction.log.Verbose

/**
 * The `verbose { debug { ... } }` logging form: the block runs only with verbose logging on, and
 * each message is built only when its level is logged (debug needs debugEnabled too).
 */
internal object VerboseScope {
    inline fun debug(message: () -> String) {
        // Debug is the only level with its own check; info, warn and error rely on the enclosing
        // verbose block for theirs.
        if (Verbose.debugEnabled) Verbose.logInternal(message(), Verbose.LogLevel.DEBUG, Verbose.LogTag.DEFAULT)
    }

    inline fun info(message: () -> String) = Verbose.logInternal(message(), Verbose.LogLevel.INFO, Verbose.LogTag.DEFAULT)

    inline fun warn(message: () -> String) = Verbose.logInternal(message(), Verbose.LogLevel.WARNING, Verbose.LogTag.DEFAULT)

    inline fun error(message: () -> String) = Verbose.logInternal(message(), Verbose.LogLevel.ERROR, Verbose.LogTag.DEFAULT)
}

internal inline fun verbose(block: VerboseScope.() -> Unit) {
    if (Verbose.verboseEnabled) {
        try {
            VerboseScope.block()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
