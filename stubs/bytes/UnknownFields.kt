// Stands in for a protobuf message's serialized bytes.
package bytes

class UnknownFields(@JvmField val bytes: ByteArray)
