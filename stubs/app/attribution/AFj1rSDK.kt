// Stand-in for an AppsFlyer internal class (obfuscated name): its statics run a task for a context, and the task-run lambda. Under a project package: af-android-sdk's own AFj1rSDK has other members.
package app.attribution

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
