// Stands in for webview_flutter's pigeon result callback.
package webview

class ResultCallback(@JvmField val kind: Int)
