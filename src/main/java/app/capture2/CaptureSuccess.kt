package app.capture2

import android.graphics.Bitmap
import results.CaptureResult

data class Success(val bitmap: Bitmap) : CaptureResult()
