// Stands in for an unidentified library's render state.
package render

open class RenderState(@JvmField val renderer: Renderer) {
    @JvmField var name: String? = null
}
