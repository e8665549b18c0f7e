/*
 * Classifies a device by the size bits of its current screen configuration, so large and
 * extra-large both count as tablets.
 */
package device

import android.content.Context
import android.content.res.Configuration

object DeviceInfo {
    /** Large and extra-large screens count as tablets. */
    @JvmStatic
    fun isTablet(context: Context): Boolean =
        (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
            Configuration.SCREENLAYOUT_SIZE_LARGE
}
