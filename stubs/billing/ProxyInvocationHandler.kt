// Stand-in for the Facebook SDK's billing-listener proxy handler (runs the completion handler on a callback).
package billing

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

class ProxyInvocationHandler(@JvmField val client: Any?, @JvmField val handler: Any?) : InvocationHandler {
    override fun invoke(proxy: Any?, method: Method?, args: Array<out Any?>?): Any? {
        val runnable = (handler as? Array<*>)?.firstOrNull() ?: handler
        (runnable as? Runnable)?.run()
        return null
    }
}
