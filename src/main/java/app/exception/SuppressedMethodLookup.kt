package app.exception

import java.lang.reflect.Method

/**
 * Looks up [Throwable.addSuppressed] once by reflection. Null when the runtime has no such
 * method, in which case [SuppressedAdder] does nothing.
 */
object SuppressedMethodLookup {
    @JvmField
    val addSuppressedMethod: Method?

    init {
        val methods = Throwable::class.java.methods
        addSuppressedMethod = methods
            .firstOrNull {
                // Only the one-argument overload taking exactly Throwable is accepted. With no
                // match the field stays null.
                it.name == "addSuppressed" &&
                    it.parameterTypes.size == 1 &&
                    it.parameterTypes[0] == Throwable::class.java
            }
        for (method in methods) {
            if (method.name == "getSuppressed") {
                break
            }
        }
    }
}
