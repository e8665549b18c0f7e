/*
 * Keeps one shared instance whose writer tracks the current session's debug log file. open creates
 * the session folder if needed, points the file at the shared fileName inside it and installs a
 * RecordingController on the logger hub. close removes the hub's writer only when the closing
 * session owns the current file, so a late close of an earlier session leaves a newer session's
 * writer in place. Event lines go through the timeline controller, not through this file directly.
 */
package app.session

import com.uxcam.screenaction.log.Verbose
import java.io.File

/**
 * The SDK debug log of a session: a text file in the session folder, which the SDK's debug logger
 * writes (while debug logging is on) from the session's start ([Writer.open]) until its stop
 * ([Writer.close]).
 */
class SetDebugLog private constructor() {

    private val logWriter = Writer()

    fun writer(): Writer = logWriter

    fun currentLog(): File? = logWriter.file

    /** Opens the debug log file of a session. */
    class Writer {
        @Volatile
        var file: File? = null
            private set

        fun open(sessionContext: SessionContext2) {
            val folder = sessionContext.sessionFolder
            if (!folder.exists()) {
                folder.mkdirs()
            }
            // fileName is read when open runs, so changing it affects only sessions opened later.
            file = File(folder, fileName)
            // The debug logger (AppComponent.getTimelineController) writes through the log hub's writer.
            AppComponent.getInstance().getLoggerHub().w = RecordingController(file!!, null)
        }

        /**
         * Ends [sessionContext]'s log at its stop (the log uploader takes a log once its session is no
         * longer the lifecycle's): the hub has no writer until the next session opens its own.
         */
        fun close(sessionContext: SessionContext2) {
            // When no file has been opened, its null parent never matches, so nothing is cleared.
            if (file?.parentFile == sessionContext.sessionFolder) {
                AppComponent.getInstance().getLoggerHub().w = null
            }
        }
    }

    companion object {
        /** Name of the debug log file in the session folder. */
        @JvmField
        @Volatile
        var fileName: String = "UXCamDebugLog.log"

        /** The log file of the session opened last, as the session start sets it; nothing reads it (events go through the debug logger). */
        @JvmField
        @Volatile
        var activeLog: File? = null

        private val instance = SetDebugLog()

        @JvmStatic
        fun getInstance(): SetDebugLog = instance

        /** Writes one event line (name and parameters) through the SDK's debug logger. */
        @JvmStatic
        fun logEvent(name: String, params: Map<String, Any?>) {
            AppComponent.getInstance().getTimelineController().writeLog(Verbose.LogLevel.INFO, name, params)
        }
    }
}
