// Stands in for an unidentified library's render item.
package render

interface RenderItem {
    fun resource(): RenderResource?
    fun id(): Any?
}
