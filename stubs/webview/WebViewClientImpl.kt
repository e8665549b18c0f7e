// Stands in for webview_flutter_android's WebViewClient proxy (api.registrar: messenger and codec).
package webview

open class WebViewClientImpl(@JvmField val api: Api) {
    class Api(@JvmField val registrar: Registrar)

    class Registrar(@JvmField val messenger: Any?) {
        fun codec(): io.flutter.plugin.common.MessageCodec<Any?>? = null
    }
}
