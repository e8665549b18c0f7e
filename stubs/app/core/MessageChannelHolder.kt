// Stand-in for Flutter's BasicMessageChannel incoming-message handler: holds the channel whose codec encodes replies.
package app.core

class MessageChannelHolder(@JvmField var channel: Any?)
