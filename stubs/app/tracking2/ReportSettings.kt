// Stands in for the Facebook SDK's FacebookSdk settings holder (application context, app id, feature flags).
package app.tracking2

import android.content.Context
import app.session.AppContextHolder

object ReportSettings {
    @JvmField
    var featureA: Boolean = false

    @JvmField
    var featureB: Boolean = false

    @JvmField
    var featureC: Boolean = false

    @JvmStatic
    fun context(): Context = AppContextHolder.getApplicationContext()

    /**
     * Always null, unlike FacebookSdk's configured app id.
     */
    @JvmStatic
    fun appId(): String? = null
}
