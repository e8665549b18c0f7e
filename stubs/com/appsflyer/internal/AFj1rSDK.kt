// Stand-in for an AppsFlyer internal class (obfuscated name) whose static c runs a task for a context.
package com.appsflyer.internal

import android.content.Context

open class AFj1rSDK {
    companion object {
        @JvmStatic
        fun c(owner: AFj1rSDK?, context: Context?, task: Runnable?, extra: AFd1zSDK?) {
            task?.run()
        }
    }
}
