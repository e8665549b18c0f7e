// Stands in for the Facebook SDK's Play Billing v5-v7 wrapper (reflected classes, methods and client).
package purchase

import java.lang.reflect.Method

open class BillingClientAdapter(
    @JvmField val listenerClass: Class<*>,
    @JvmField val clientClass: Class<*>?,
    @JvmField val queryMethod: Method?,
    @JvmField val client: Any?,
    @JvmField val builderClass: Class<*>?,
    @JvmField val paramsClass: Class<*>?,
    @JvmField val newBuilderMethod: Method?,
    @JvmField val setTypeMethod: Method?,
    @JvmField val buildMethod: Method?
)
