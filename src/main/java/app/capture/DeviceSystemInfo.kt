package app.capture

import android.util.Size

/** The device facts the capability profile is computed from. */
data class DeviceSystemInfo(
    val androidVersion: Int,
    val manufacturer: String,
    val model: String,
    val availableMemoryMB: Long,
    val screenDensity: Float,
    val screenResolution: Size
)
