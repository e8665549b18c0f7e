// Stands in for the Facebook SDK's Play Billing v5-v7 listener proxy handler.
package purchase

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

class ListenerHandler(@JvmField val adapter: BillingClientAdapter, @JvmField val args: Array<Any?>) : InvocationHandler {
    override fun invoke(proxy: Any?, method: Method?, callArgs: Array<out Any?>?): Any? {
        (args.getOrNull(1) as? Runnable)?.run()
        return null
    }
}
