// Stand-in for webview_flutter_android's pigeon WebViewClient API (its registrar).
package webview

open class WebViewClientApi(@JvmField val registrar: registrar.ProxyRegistrar)
