/*
 * Wraps one string, jsonKey, in its own read-only holder type.
 */
package app.session

class JsonKey(
    val jsonKey: String
)
