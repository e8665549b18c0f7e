package app.device

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.provider.Settings

/** Device facts sent with the verification request. */
object DeviceUtils {

    /** The Android id of the device, or an empty string when it can't be read. */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /** A large or extra-large screen layout counts as a tablet. */
    @JvmStatic
    fun isTablet(context: Context): Boolean =
        (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
            Configuration.SCREENLAYOUT_SIZE_LARGE
}
