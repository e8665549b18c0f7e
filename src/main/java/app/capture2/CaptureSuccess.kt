package app.capture2

import android.graphics.Bitmap

data class CaptureSuccess(val bitmap: Bitmap) : CaptureResult()
