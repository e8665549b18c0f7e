/*
 * Captures a screenshot of the activity at the given size, then passes its three returned parts to
 * the sink on the main dispatcher.
 */
package app.capture

import android.app.Activity
import app.core.SettingsHandler as Capturer
import model.ViewRootData
import app.session.BitmapCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Captures a bitmap and hands it to [sink] on the main dispatcher.
 */
private suspend fun Capturer.bitmapSaveContinuation(
  activity: Activity,
  occlusionViews: List<ViewRootData>,
  width: Int,
  height: Int,
  label: String,
  sink: BitmapCallback,
) {
  val (capturedBitmap, capturedLabel, onSaved) =
    captureScreenshot(activity, occlusionViews, width, height, label, null, null, null, true)
  // Switching to Main runs the sink on the UI thread, and this function resumes only after the
  // sink returns.
  withContext(Dispatchers.Main) {
    sink.invoke(capturedBitmap, capturedLabel, onSaved)
  }
}
