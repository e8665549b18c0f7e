// Stands in for an AppsFlyer internal executor class (its task-run lambda).
package com.appsflyer.internal

open class AFj1rSDK {
    companion object {
        @JvmStatic
        fun e(self: AFj1rSDK, task: AFi1aSDK, next: Runnable) {
            next.run()
        }
    }
}
