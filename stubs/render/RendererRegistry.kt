// Stands in for an unidentified library's renderer registry.
package render

class RendererRegistry {
    @JvmField val entries = Entries()

    class Entries {
        @JvmField val byId: MutableMap<Any?, RenderResource> = HashMap()
    }
}
