/*
 * Tells whether log storage is configured by reading the recording config's s3 object.
 */
package app.session

import org.json.JSONObject

/** Where SDK log files go: the upload config ("s3") of the settings response, once it is known. */
class LogStorage {

    /**
     * Available only when that object exists and has at least one key; an empty object counts as
     * missing.
     */
    fun isAvailable(): Boolean = (loadS3Config()?.length() ?: 0) > 0

    fun loadS3Config(): JSONObject? = AppComponent.getInstance().recordingConfig.s3

    companion object {
        /** Whether the SDK debug log file is written and kept: the `<sdk>Log` setting `enableDebugLog`, on when unset (as the log sink reads it). */
        @JvmStatic
        fun debugEnabled(): Boolean =
            AppContextHolder.getContext()?.getSharedPreferences("UXCamLog", 0)?.getBoolean("enableDebugLog", true) ?: true
    }
}
