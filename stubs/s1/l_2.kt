// Stand-in for media3's SubtitleParser (parse as l, getCueReplacementBehavior as z).
package s1

interface l_2 {
    fun l(data: ByteArray, offset: Int, length: Int, outputOptions: k_2, output: s0.c_2<a_2>)
    fun z(): Int
}
