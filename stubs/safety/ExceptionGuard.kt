// Stand-in for the Facebook SDK's CrashShieldHandler: objects whose code failed are disabled afterwards.
package safety

import java.util.Collections
import java.util.WeakHashMap

object ExceptionGuard {
    private val disabled = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap<Any, Boolean>()))

    @JvmStatic
    fun isDisabled(target: Any): Boolean = disabled.contains(target)

    @JvmStatic
    fun handle(error: Throwable, target: Any) {
        disabled.add(target)
    }
}
