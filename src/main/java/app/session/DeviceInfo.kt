/*
 * Holds a device's identity and display details, adding the model, OS version and platform read
 * from android.os.Build when an instance is built.
 */
package app.session

import android.os.Build

data class DeviceInfo(
    val deviceId: String,
    val deviceType: String,
    val screenResolution: String?,
    val timezone: String?,
) {
    /**
     * These are not constructor parameters, so the generated equals ignores them while hashCode
     * and toString include them.
     */
    val deviceModel: String = Build.MODEL
    val osVersion: String = Build.VERSION.RELEASE
    val platform: String = "android"

    // Model, OS version and platform take part in the hash code and the string form.
    override fun hashCode(): Int {
        // Folds each field with the multiplier 31; a null resolution or timezone adds 0.
        var result = deviceId.hashCode()
        result = 31 * result + deviceType.hashCode()
        result = 31 * result + deviceModel.hashCode()
        result = 31 * result + osVersion.hashCode()
        result = 31 * result + platform.hashCode()
        result = 31 * result + (screenResolution?.hashCode() ?: 0)
        result = 31 * result + (timezone?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "DeviceInfo(deviceId=$deviceId, deviceType=$deviceType, deviceModel=$deviceModel, " +
                "osVersion=$osVersion, platform=$platform, screenResolution=$screenResolution, timezone=$timezone)"
}
