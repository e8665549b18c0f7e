// Stand-in for Flutter's JSONMessageCodec (the codec of the flutter/system channel).
package app.messaging

class JsonCodec private constructor() {
    companion object {
        @JvmField
        val INSTANCE = JsonCodec()
    }
}
