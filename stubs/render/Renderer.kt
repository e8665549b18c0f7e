// Stands in for an unidentified library's renderer.
package render

open class Renderer {
    @JvmField val registry = RendererRegistry()
    @JvmField var dirty: Boolean = false

    open fun refresh() {}
}
