// Stand-in for a JCodec VLC table (i owner, d codes, e lengths, j build) that is also a Dagger provider (get).
package A

class c_2 {
    @JvmField var i: Any? = null
    @JvmField var d: IntArray? = null
    @JvmField var e: IntArray? = null

    fun j(level: Int, code: Int, length: Int, first: org.jcodec.common.IntArrayList, second: org.jcodec.common.IntArrayList) {}

    fun get(): Any? = null
}
