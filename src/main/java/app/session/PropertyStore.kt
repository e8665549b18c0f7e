/*
 * A mutable HashMap of property values; keys are unique and values may be null.
 */
package app.session

/** The session properties set through the public API, by key. */
class PropertyStore {
    @JvmField
    var map: MutableMap<String, Any?> = HashMap()
}
