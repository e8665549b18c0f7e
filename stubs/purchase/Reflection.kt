// Stands in for the Facebook SDK's reflection helper (invokes a method, null when it is missing).
package purchase

import java.lang.reflect.Method

object Reflection {
    @JvmStatic
    fun invoke(clazz: Class<*>?, method: Method?, receiver: Any?, vararg args: Any?): Any? {
        if (clazz == null || method == null) return null
        return method.invoke(receiver, *args)
    }
}
