/*
 * Binds the application context and telemetry to the device capability checks and to capture state
 * shared between threads.
 */
package app.capture

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import app.telemetry.Telemetry

/**
 * The capture context bound to the application: the device's capture flags, computed on first
 * read, and the capability profile once computed. Both are dropped on release.
 */
class CaptureContextCache(@JvmField val context: Context, @JvmField val telemetry: Telemetry) {
    @JvmField
    val featureFlags: MutableMap<String, Boolean> = java.util.concurrent.ConcurrentHashMap()

    /**
     * Being volatile, a profile set on one thread is seen by later reads on other threads.
     */
    @Volatile
    @JvmField
    var capabilityProfile: CaptureCapabilityProfile? = null

    /** PixelCopy of a window needs API 26. */
    fun supportsPixelCopy(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    fun supportsHardwareAcceleration(): Boolean =
        (context.applicationInfo.flags and ApplicationInfo.FLAG_HARDWARE_ACCELERATED) != 0
}
