// Stands in for the protobuf wire types.
package wire

/**
 * Protobuf also defines start group (3) and end group (4), which are absent here.
 */
enum class WireType(@JvmField val value: Int) {
    VARINT(0), FIXED64(1), LENGTH_DELIMITED(2), FIXED32(5)
}
