// Stands in for Flutter's BasicMessageChannel.Reply (the reply side of a message handler).
package channels

typealias ReplySender = io.flutter.plugin.common.BasicMessageChannel.Reply<Any?>
