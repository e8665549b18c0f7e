// Stand-in for the Facebook SDK's FacebookSdk.getApplicationContext.
package events

import android.content.Context

object SdkContext {
    @JvmField var context: Context? = null

    @JvmStatic
    fun applicationContext(): Context = context!!
}
