// Stand-in for webview_flutter_android's WebViewClient proxy (the API it reports through).
package webview

import android.webkit.WebViewClient

open class WebViewClientProxy(@JvmField val api: WebViewClientApi) : WebViewClient()
