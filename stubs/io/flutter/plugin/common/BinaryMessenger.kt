// Stand-in for the Flutter engine's messenger (host side of the platform channels): a message sent
// on a channel goes to the handler set for that channel, whose reply goes back to the sender. The
// Dart side is not in this repository; a run or test plays it by sending messages here.
package io.flutter.plugin.common

interface BinaryMessenger {
    fun interface BinaryMessageHandler {
        fun onMessage(message: Any?, reply: BinaryReply)
    }

    fun interface BinaryReply {
        fun reply(reply: Any?)
    }

    fun setMessageHandler(channel: String, handler: BinaryMessageHandler?)

    /** The task queue only chooses the thread in the engine; here the handler is set as is. */
    fun setMessageHandler(channel: String, handler: BinaryMessageHandler?, taskQueue: Any?) =
        setMessageHandler(channel, handler)

    /** A message on a channel with no handler is answered with null, as the engine does. */
    fun send(channel: String, message: Any?, callback: BinaryReply?)
}
