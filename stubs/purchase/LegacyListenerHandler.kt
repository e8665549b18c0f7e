// Stands in for the Facebook SDK's Play Billing v2-v4 listener proxy handler.
package purchase

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

class LegacyListenerHandler(
    @JvmField val client: LegacyBillingClient,
    @JvmField val productType: ProductType,
    @JvmField val completion: Runnable
) : InvocationHandler {
    override fun invoke(proxy: Any?, method: Method?, args: Array<out Any?>?): Any? {
        completion.run()
        return null
    }
}
