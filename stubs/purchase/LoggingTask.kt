// Stands in for the Facebook SDK's in-app-purchase logging callback.
package purchase

import android.content.Context

class LoggingTask(@JvmField val version: BillingVersion, @JvmField val context: Context, @JvmField val kind: Int) : Runnable {
    override fun run() {}
}
