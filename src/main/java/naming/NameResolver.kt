/*
 * Sources that are not maps, and entries that are not strings, also leave the name unchanged.
 */
package naming

/** Resolves a screen name through its [source] (a name map); unknown names stay as they are. */
class NameResolver(@JvmField val source: Any?) {
    fun resolve(name: String): String = ((source as? Map<*, *>)?.get(name) as? String) ?: name
}
