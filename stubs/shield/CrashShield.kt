// Stands in for the Facebook SDK's CrashShieldHandler: flags an object after it threw.
package shield

import java.util.Collections
import java.util.WeakHashMap

object CrashShield {
    private val crashing: MutableSet<Any> = Collections.newSetFromMap(WeakHashMap())

    @JvmStatic
    fun isCrashing(o: Any): Boolean = synchronized(crashing) { o in crashing }

    @JvmStatic
    fun handle(e: Throwable, o: Any) {
        synchronized(crashing) { crashing.add(o) }
    }
}
