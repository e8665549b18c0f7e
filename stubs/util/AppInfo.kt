// Stand-in for the Facebook SDK's Utility.getAppName.
package util

import android.content.Context

object AppInfo {
    @JvmStatic
    fun appName(context: Context): String {
        val info = context.applicationInfo
        return if (info.labelRes == 0) info.nonLocalizedLabel?.toString() ?: "" else context.getString(info.labelRes)
    }
}
