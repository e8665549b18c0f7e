package app.session

import android.content.Context
import com.uxcam.screenaction.log.Verbose
import java.io.File

/** Reports the end of video encoding for a session. */
object VideoNotifier {
    @JvmStatic
    fun onComplete(context: Context, session: Any?, file: File, upload: Boolean, mode: Int) {
        Verbose.i(Verbose.LogTag.SCREEN_RECORDING) { "Video encoding complete: ${file.name}, mode $mode, upload $upload" }
    }

    @JvmStatic
    fun onFailed(context: Context) {
        Verbose.i(Verbose.LogTag.SCREEN_RECORDING) { "Video encoding failed" }
    }
}
