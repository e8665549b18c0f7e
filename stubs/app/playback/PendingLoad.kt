// Stand-in for media3's SntpClient pending initialization (its callback hears success or failure).
package app.playback

import java.io.IOException

class PendingLoad(@JvmField val callback: Callback) {
    interface Callback {
        fun onInitialized()
        fun onError(error: IOException)
    }

    fun complete() {
        callback.onInitialized()
    }
}
