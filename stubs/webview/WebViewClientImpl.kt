// Stands in for webview_flutter_android's WebViewClient proxy under its other name: the same stand-in as WebViewClientProxy.
package webview

typealias WebViewClientImpl = WebViewClientProxy
