/*
 * One shared pair of fallbacks: the label "unknown" and a mutable name map that starts empty.
 */
package app.defaults

/** Default screen name and name map of a fragment tracker built from a bare context. */
object DefaultValues {
    @JvmField
    val label: String = "unknown"

    @JvmField
    val entries: LinkedHashMap<String, String> = LinkedHashMap()
}
