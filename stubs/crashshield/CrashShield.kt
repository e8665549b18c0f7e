// Stand-in for the Facebook SDK's CrashShieldHandler (isObjectCrashing / handleThrowable).
package crashshield

import java.util.Collections
import java.util.WeakHashMap

object CrashShield {
    private val crashing = Collections.newSetFromMap(WeakHashMap<Any, Boolean>())

    @JvmStatic
    fun isDisabled(obj: Any): Boolean = crashing.contains(obj)

    @JvmStatic
    fun handle(t: Throwable, obj: Any) {
        crashing.add(obj)
    }
}
