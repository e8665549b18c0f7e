// Stands in for an AppsFlyer internal class (its intent-handling lambda).
package com.appsflyer.internal

import android.content.Context
import android.content.Intent

open class AFa1tSDK {
    companion object {
        @JvmStatic
        fun g(self: AFa1tSDK, context: Context, intent: Intent) {}
    }
}
