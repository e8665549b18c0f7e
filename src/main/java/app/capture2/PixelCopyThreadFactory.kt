package app.capture2

import android.os.HandlerThread

object PixelCopyThreadFactory {
    fun create(): Thread {
        val thread = HandlerThread("Acme-PixelCopy-Pipeline")
        thread.start()
        return thread
    }
}
