// Stands in for an unidentified library's render callback.
package render

open class RenderCallback(@JvmField val holder: Holder) {
    class Holder(@JvmField var target: Any?)
}
