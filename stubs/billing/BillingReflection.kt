// Stand-in for the Facebook SDK's InAppPurchaseUtils.invokeMethod (reflective Play Billing call).
package billing

import java.lang.reflect.Method

object BillingReflection {
    @JvmStatic
    fun invoke(clazz: Class<*>, method: Method?, obj: Any?, vararg args: Any?): Any? {
        if (method == null) return null
        return try {
            method.invoke(clazz.cast(obj), *args)
        } catch (e: Exception) {
            null
        }
    }
}
