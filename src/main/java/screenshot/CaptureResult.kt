package screenshot

import android.graphics.Bitmap

/** A taken screenshot, the screen it shows, and how to give the bitmap back. */
class CaptureResult(@JvmField val bitmap: Bitmap?, @JvmField val info: Info, @JvmField val release: Function1<*, *>?) {
    class Info(@JvmField val name: String?)
}
