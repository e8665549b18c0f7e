// Stands in for the Flutter embedding's accessibility-message handler of AccessibilityBridge (a = the bridge).
package io.flutter.view

class b_2(@JvmField val a: Any?)
