// Stands in for OpenTelemetry's AttributesBuilder (J = put, F = build).
package androidx.appcompat.app

import attributes.AttributeSet

class p_2(capacity: Int) {
    private val values = LinkedHashMap<String, Any?>(capacity)

    fun J(key: String, value: Any?): p_2 {
        // A null value is stored here; OpenTelemetry's attributes builder ignores a put with a
        // null value.
        values[key] = value
        return this
    }

    fun F(): AttributeSet = AttributeSet(LinkedHashMap(values))
}
