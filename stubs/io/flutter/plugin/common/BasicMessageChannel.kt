// Stand-in for Flutter's BasicMessageChannel: messages go through the host messenger on the channel's name.
package io.flutter.plugin.common

class BasicMessageChannel<T> {
    @JvmField var codec: MessageCodec<T>? = null
    @JvmField var messenger: BinaryMessenger? = null
    @JvmField var name: String? = null

    constructor()

    constructor(messenger: BinaryMessenger, name: String, codec: MessageCodec<T>?, taskQueue: Any?) {
        this.messenger = messenger
        this.name = name
        this.codec = codec
    }

    fun interface MessageHandler<T> {
        fun onMessage(message: T?, reply: Reply<T>)
    }

    fun interface Reply<T> {
        fun reply(reply: T?)
    }

    /** The message crosses the host stand-in as an object; the reply comes back the same way. */
    @Suppress("UNCHECKED_CAST")
    fun send(message: T?, callback: Reply<T>?) {
        // The reply is only cast, whereas Flutter decodes it with the codec.
        val encoded = codec?.encodeMessage(message) ?: message
        messenger!!.send(name!!, encoded, if (callback == null) null else BinaryMessenger.BinaryReply { callback.reply(it as T?) })
    }
}
