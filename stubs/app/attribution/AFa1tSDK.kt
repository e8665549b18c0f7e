// Stands in for an AppsFlyer internal class (its intent-handling lambda). Under a project package: af-android-sdk's own AFa1tSDK has other members.
package app.attribution

import android.content.Context
import android.content.Intent

open class AFa1tSDK {
    companion object {
        @JvmStatic
        fun g(self: AFa1tSDK, context: Context, intent: Intent) {}
    }
}
