// Stand-in for Flutter's BasicMessageChannel: only its reply callback is used here.
package io.flutter.plugin.common

class BasicMessageChannel<T> {
    @JvmField var codec: MessageCodec<T>? = null

    fun interface Reply<T> {
        fun reply(reply: T?)
    }
}
