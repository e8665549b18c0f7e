// Stands in for Flutter's BasicMessageChannel (send side) as webview_flutter's pigeon code names it.
package comm

typealias MessageChannel = io.flutter.plugin.common.BasicMessageChannel<Any?>
