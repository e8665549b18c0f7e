package app.capture

import android.graphics.Bitmap

/**
 * Suspending bitmap capture for an activity; the return value may be the suspension marker or a
 * result.
 */
interface BitmapProcessor {
    suspend fun capture(request: ActivityHolder, bitmap: Bitmap): Result<CapturedFrame>
}
