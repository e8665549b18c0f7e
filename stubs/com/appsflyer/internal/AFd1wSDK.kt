// Stands in for an AppsFlyer internal class (its error-reporting lambda).
package com.appsflyer.internal

open class AFd1wSDK {
    companion object {
        @JvmStatic
        fun a(self: AFd1wSDK, throwable: Throwable, message: String) {}
    }
}
