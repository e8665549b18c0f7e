// Stands in for an AppsFlyer internal class (its error-reporting lambda). Under a project package: af-android-sdk's own AFd1wSDK has other members.
package app.attribution

open class AFd1wSDK {
    companion object {
        @JvmStatic
        fun a(self: AFd1wSDK, throwable: Throwable, message: String) {}
    }
}
