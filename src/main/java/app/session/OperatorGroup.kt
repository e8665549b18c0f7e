/*
 * Pairs a type number with its allowed operators. track and trackId both return type,
 * supportedOperators returns operators, and toString names the runtime subclass.
 */
package app.session

/**
 * A filter attribute: its type number (the track a criterion reads) and the operators it allows.
 */
open class OperatorGroup(
    @JvmField val type: Int,
    val operators: Set<ComparisonOperator>,
) {
    val track: Int
        get() = type

    val trackId: Int
        get() = type

    val supportedOperators: Set<ComparisonOperator>
        get() = operators

    override fun toString(): String = "${javaClass.simpleName}(type=$type)"
}
