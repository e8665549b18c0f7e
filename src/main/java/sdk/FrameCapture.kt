package sdk

import android.graphics.Bitmap

/** A processed frame: its bitmap and the screen tag it was taken on. */
class FrameCapture(@JvmField val bitmap: Bitmap?, @JvmField val tag: String?)
