/*
 * Declares one suspending method that turns a capture request and a bitmap into a captured-frame
 * Result. @JvmName pins its JVM name to capture.
 */
package app.capture

import android.graphics.Bitmap

/**
 * Suspending bitmap capture for an activity; the return value may be the suspension marker or a
 * result.
 */
interface BitmapProcessor {
    @Suppress("INAPPLICABLE_JVM_NAME") @JvmName("capture")
    suspend fun capture(request: ActivityHolder, bitmap: Bitmap): Result<CapturedFrame>
}
