/*
 * Bundles capture support flags, a maximum bitmap size, a preferred CaptureMethod, a quirk list
 * and a PerformanceProfile into one value.
 */
package app.capture

import android.util.Size

data class CaptureCapabilityProfile(
    val supportsPixelCopy: Boolean,
    val supportsSurfaceControl: Boolean,
    val supportsHardwareAcceleration: Boolean,
    val maxBitmapSize: Size,
    val optimalCaptureMethod: CaptureMethod,
    val knownQuirks: ArrayList<*>,
    val performanceCharacteristics: PerformanceProfile
)
