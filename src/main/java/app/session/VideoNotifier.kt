package app.session

import android.content.Context
import com.uxcam.screenaction.log.Verbose

/** Reports a failed video encoding. */
object VideoNotifier {
    @JvmStatic
    fun onFailed(context: Context) {
        Verbose.i(Verbose.LogTag.SCREEN_RECORDING) { "Video encoding failed" }
    }
}
