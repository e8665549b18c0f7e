package app.session

import com.uxcam.screenaction.log.Verbose
import org.json.JSONObject

/** Where SDK log files go: the upload config ("s3") of the settings response, once it is known. */
class LogStorage {

    fun isAvailable(): Boolean = (loadS3Config()?.length() ?: 0) > 0

    fun loadS3Config(): JSONObject? = AppComponent.getInstance().recordingConfig.s3

    companion object {
        /** Whether SDK debug logging (and the debug log file) is on. */
        @JvmStatic
        fun debugEnabled(): Boolean = Verbose.debugEnabled
    }
}
