// Stands in for the Flutter binary messenger as webview_flutter's registrar holds it.
package channel

typealias Messenger = io.flutter.plugin.common.BinaryMessenger
