// Stand-in for Flutter's RenderSurface (obfuscated names: k attach to renderer, m detach).
package C9

interface Q_2 {
    fun k(b: io.flutter.embedding.engine.renderer.k_2?)
    fun m()
    fun onResume()
}
