// Stand-in for media3's ParsableByteArray under its R8 member names (a data, b position, c limit).
package s0

class m_2 {
    @JvmField var a: ByteArray = ByteArray(0)
    @JvmField var b: Int = 0
    @JvmField var c: Int = 0

    /** reset(data, limit) */
    fun E(data: ByteArray, limit: Int) { a = data; c = limit; b = 0 }
    /** reset(limit) */
    fun D(limit: Int) { E(if (a.size < limit) ByteArray(limit) else a, limit) }
    /** bytesLeft() */
    fun a(): Int = c - b
    /** ensureCapacity(n) */
    fun b(capacity: Int) { if (capacity > a.size) a = a.copyOf(capacity) }
    /** peekUnsignedByte() */
    fun e(): Int = a[b].toInt() and 0xFF
    /** setLimit(limit) */
    fun F(limit: Int) { c = limit }
    /** setPosition(position) */
    fun G(position: Int) { b = position }
    /** skipBytes(n) */
    fun H(count: Int) { b += count }
    /** readUnsignedByte() */
    fun u(): Int = a[b++].toInt() and 0xFF
    /** readUnsignedShort() */
    fun A(): Int = (u() shl 8) or u()
    /** readUnsignedInt24() */
    fun x(): Int = (u() shl 16) or (u() shl 8) or u()
    /** readBytes(buffer, offset, length) */
    fun f(buffer: ByteArray, offset: Int, length: Int) { System.arraycopy(a, b, buffer, offset, length); b += length }
    /** readInt() */
    fun h(): Int = (u() shl 24) or (u() shl 16) or (u() shl 8) or u()
    /** readUnsignedInt() */
    fun w(): Long = h().toLong() and 0xFFFFFFFFL
    /** readUnsignedIntToInt() */
    fun y(): Int { val v = h(); check(v >= 0) { "Top bit not zero: $v" }; return v }
    /** readUnsignedLongToLong() */
    fun z(): Long { val v = (w() shl 32) or w(); check(v >= 0) { "Top bit not zero: $v" }; return v }
}
