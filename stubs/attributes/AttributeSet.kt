// Stands in for OpenTelemetry's Attributes.
package attributes

open class AttributeSet(@JvmField val values: Map<String, Any?>) {
    companion object {
        @JvmField
        val empty = AttributeSet(emptyMap())
    }
}
