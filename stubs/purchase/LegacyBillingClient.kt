// Stands in for the Facebook SDK's Play Billing v2-v4 wrapper (reflected classes and client).
package purchase

import java.lang.reflect.Method

open class LegacyBillingClient(
    @JvmField val listenerClass: Class<*>,
    @JvmField val clientClass: Class<*>?,
    @JvmField val queryMethod: Method?,
    @JvmField val client: Any?
)
