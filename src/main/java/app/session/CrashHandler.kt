/*
 * Puts a crash-time session stop in front of whatever default uncaught-exception handler was
 * installed before.
 */
package app.session

import app.screenrecord.ScreenRecordingHelper
import kotlinx.coroutines.runBlocking

/**
 * The SDK's crash handling: an uncaught throwable stops the running session with its crash log,
 * then goes on to the handler this one replaced.
 */
internal class CrashHandler(private val previous: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        try {
            val crashLog = ScreenRecordingHelper(throwable).toJson().toString()
            // runBlocking holds the crashing thread until stopSession returns, so the crash log is
            // handed over before the previous handler runs.
            runBlocking { ServiceFactory.stopOrchestratorGatewayProvider()?.stopSession(reason = crashLog) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        previous?.uncaughtException(thread, throwable)
    }

    companion object {
        /** Installs the handler once, keeping the one it replaces. */
        @JvmStatic
        fun install() {
            val current = Thread.getDefaultUncaughtExceptionHandler()
            // The type check stops a repeated install from wrapping a CrashHandler in another one,
            // which would stop the session twice per crash.
            if (current !is CrashHandler) Thread.setDefaultUncaughtExceptionHandler(CrashHandler(current))
        }
    }
}
