// Stand-in for Flutter's JSONMessageCodec (the codec of the flutter/system channel).
package app.messaging

class JsonCodec private constructor() : io.flutter.plugin.common.MessageCodec<Any?> {
    /**
     * Returns the message unencoded, unlike Flutter's JSONMessageCodec, which encodes it as UTF-8
     * JSON in a ByteBuffer.
     */
    override fun encodeMessage(message: Any?): Any? = message

    companion object {
        @JvmField
        val INSTANCE = JsonCodec()
    }
}
