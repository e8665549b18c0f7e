// Stand-in for Flutter's AccessibilityBridge.LocaleStringAttribute under its shrunk name (d locale).
package io.flutter.view

class i_2 : k_2() {
    @JvmField var d: String = ""
}
