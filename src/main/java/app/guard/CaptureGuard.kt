/*
 * Marks one capture as an async section in system traces, on API 29 and up only.
 */
package app.guard

import android.os.Build
import android.os.Trace

/** The trace section of one capture (cookie [cookie]), open from construction to [exit]. */
class CaptureGuard(private val cookie: Int) {
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) Trace.beginAsyncSection(SECTION, cookie)
    }

    /**
     * Ends the section with the same name and cookie that began it.
     */
    fun exit() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) Trace.endAsyncSection(SECTION, cookie)
    }

    private companion object {
        const val SECTION = "capture"
    }
}
