// Stand-in for media3 Loader.Callback (obfuscated names: A load error, u completed, q canceled).
package R0

interface j {
    fun A(loadable: l_2?, elapsedMs: Long, durationMs: Long, error: java.io.IOException, errorCount: Int): C1.f_2
    fun u(loadable: l_2?, elapsedMs: Long, durationMs: Long)
    fun q(loadable: l_2?, elapsedMs: Long, durationMs: Long, released: Boolean)
}
