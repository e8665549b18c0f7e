// Stands in for an unidentified library immutable value list (only its empty instance is used).
package converters

class ValueList(@JvmField val values: List<Any?>) {
    companion object {
        @JvmField
        val EMPTY: ValueList = ValueList(emptyList())
    }
}
