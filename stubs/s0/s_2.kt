// Stand-in for media3's Util (constrainValue as i).
package s0

object s_2 {
    @JvmStatic
    fun i(value: Int, min: Int, max: Int): Int = Math.max(min, Math.min(value, max))
}
