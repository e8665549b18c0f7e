// Stand-in for a JCodec VLC table (i owner, d codes, e lengths, j build) that is also a Dagger provider (get).
package A

class c_2 {
    @JvmField var i: Any? = null
    @JvmField var d: IntArray? = null
    @JvmField var e: IntArray? = null

    fun j(level: Int, code: Int, length: Int, first: A6.b_2, second: A6.b_2) {}

    fun get(): Any? = null
}
