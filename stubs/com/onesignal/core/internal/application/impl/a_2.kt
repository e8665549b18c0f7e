// Stands in for OneSignal's ApplicationService lambda class.
package com.onesignal.core.internal.application.impl

open class a_2 {
    companion object {
        @JvmStatic
        fun b(self: a_2, action: Runnable, other: a_2) {
            action.run()
        }
    }
}
