// Stands in for Flutter's BasicMessageChannel.MessageHandler (member named as the merged class overrides it).
package channels

interface MessageHandler {
    fun handleSemanticsAction(action: Any?, result: ReplySender)
}
