// Stand-in for the library lambda that computes a value for SettingsHandler.r (the source itself here).
package Za

import java.util.function.Function

class c_2(private val owner: Any, private val source: ea.c_2) : Function<String, Any> {
    override fun apply(key: String): Any = source
}
