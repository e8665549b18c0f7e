// Stand-in for Flutter's MethodChannel: hands each MethodCall sent on the channel to its handler and
// sends the handler's answer back as the reply envelope of Flutter's method codec: a one-element
// list for success, [code, message, details] for an error, null for not implemented.
package io.flutter.plugin.common

class MethodChannel(private val messenger: BinaryMessenger, val name: String) {
    /** The four-argument form: this stand-in has one codec and no task queues. */
    constructor(messenger: BinaryMessenger, name: String, codec: Any?, taskQueue: Any?) : this(messenger, name)

    /** Builds the reply envelopes. */
    object Codec {
        fun encodeSuccessEnvelope(result: Any?): Any = listOf(result)
        fun encodeErrorEnvelope(errorDetails: Any?, errorCode: String, errorMessage: String?): Any =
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
            BinaryMessenger.BinaryMessageHandler { message, reply ->
                it.onMethodCall(message as MethodCall, object : Result {
                    override fun success(result: Any?) = reply.reply(codec.encodeSuccessEnvelope(result))
                    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                        reply.reply(codec.encodeErrorEnvelope(errorDetails, errorCode, errorMessage))
                    override fun notImplemented() = reply.reply(null)
                })
            }
        })
    }
}
