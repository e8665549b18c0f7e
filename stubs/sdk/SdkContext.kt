// Stand-in for FacebookSdk.getApplicationContext (the context the Facebook SDK was initialised with).
package sdk

import android.content.Context

object SdkContext {
    @JvmField var context: Context? = null

    /**
     * An unset context throws NullPointerException here, while FacebookSdk.getApplicationContext
     * throws FacebookSdkNotInitializedException before initialisation.
     */
    @JvmStatic
    fun applicationContext(): Context = context!!
}
