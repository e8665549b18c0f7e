// Stand-in for an AppsFlyer internal class (obfuscated name): its statics run a task for a context, and the task-run lambda.
package com.appsflyer.internal

import android.content.Context

open class AFj1rSDK {
    companion object {
        @JvmStatic
        fun c(owner: AFj1rSDK?, context: Context?, task: Runnable?, extra: AFd1zSDK?) {
            task?.run()
        }

        @JvmStatic
        fun e(self: AFj1rSDK, task: AFi1aSDK, next: Runnable) {
            next.run()
        }
    }
}
