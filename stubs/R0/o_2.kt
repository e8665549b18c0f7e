// Stand-in for media3 Loader's error actions (obfuscated names: v RETRY, w DONT_RETRY).
package R0

object o_2 {
    @JvmField val v = C1.f_2(0, -9223372036854775807L)
    @JvmField val w = C1.f_2(2, -9223372036854775807L)
}
