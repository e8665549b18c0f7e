package app.session

import com.uxcam.screenaction.log.Verbose
import java.io.File

/**
 * The SDK debug log of the running session: a text file in the session folder, written while
 * debug logging is on.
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
            file = File(folder, fileName)
        }
    }

    companion object {
        /** Name of the debug log file in the session folder. */
        @JvmField
        @Volatile
        var fileName: String = "UXCamDebugLog.log"

        /** The log file events are appended to. */
        @JvmField
        @Volatile
        var activeLog: File? = null

        private val instance = SetDebugLog()

        @JvmStatic
        fun getInstance(): SetDebugLog = instance

        /** Appends one event line (name and parameters) to the active log while debug logging is on. */
        @JvmStatic
        fun logEvent(name: String, params: Map<String, Any?>) {
            val file = activeLog ?: return
            if (!LogStorage.debugEnabled()) return
            try {
                synchronized(instance) {
                    file.appendText("${System.currentTimeMillis()} $name $params\n")
                }
            } catch (e: Exception) {
                Verbose.logE(Verbose.LogTag.DEFAULT, "Debug log write failed: ${e.message}")
            }
        }
    }
}
