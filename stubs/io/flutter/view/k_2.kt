// Stand-in for Flutter's AccessibilityBridge.StringAttribute under its shrunk name (a start, b end, c type).
package io.flutter.view

open class k_2 {
    @JvmField var a: Int = 0
    @JvmField var b: Int = 0
    @JvmField var c: Any? = null
}
