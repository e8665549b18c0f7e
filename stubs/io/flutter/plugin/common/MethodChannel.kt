// Stand-in for Flutter's MethodChannel: hands each MethodCall sent on the channel to its handler, whose
// answer ChannelResult kind 2 sends back as the reply envelope of Flutter's method codec: a one-element
// list for success, [code, message, details] for an error, null for not implemented.
package io.flutter.plugin.common

import app.core.CodecHolder
import flutter.channel.ChannelResult

class MethodChannel(private val messenger: BinaryMessenger, val name: String) {
    /** The four-argument form: this stand-in has one codec and no task queues. */
    constructor(messenger: BinaryMessenger, name: String, codec: Any?, taskQueue: Any?) : this(messenger, name)

    /** Builds the reply envelopes. */
    object Codec {
        fun encodeSuccessEnvelope(result: Any?): Any = listOf(result)
        fun encodeErrorEnvelope(errorCode: String, errorMessage: String?, errorDetails: Any?): Any =
            listOf(errorCode, errorMessage, errorDetails)
    }

    @JvmField val codec = Codec

    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.setMessageHandler(name, handler?.let {
            // The incoming-call handler (CodecHolder, owner: this channel) answers through the tree's reply, ChannelResult kind 2.
            val incoming = CodecHolder(0).also { holder -> holder.owner = this }
            BinaryMessenger.BinaryMessageHandler { message, reply ->
                it.onMethodCall(message as MethodCall, ChannelResult(2, incoming, reply))
            }
        })
    }

    /** Sends a call to the Dart side; its reply envelope is handed to the callback as success, error or not implemented. */
    fun invokeMethod(method: String, arguments: Any?, callback: Result?) {
        messenger.send(name, MethodCall(method, arguments), if (callback == null) null else BinaryMessenger.BinaryReply { reply ->
            when {
                reply == null -> callback.notImplemented()
                reply is List<*> && reply.size == 1 -> callback.success(reply[0])
                reply is List<*> && reply.size == 3 -> callback.error(reply[0] as String, reply[1] as String?, reply[2])
                else -> callback.success(reply)
            }
        })
    }
}
