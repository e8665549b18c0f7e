// Stand-in for the Kotlin callback webview_flutter_android's pigeon API hands each Dart call.
package webview

class PigeonCallback(@JvmField val kind: Int) {
    @JvmField var result: Any? = null
}
