// Stands in for Flutter's StandardMethodCodec: messages pass as objects through the host stand-in.
package channels

class DefaultCodec private constructor() {
    companion object {
        @JvmField
        val instance = DefaultCodec()

        @JvmField
        val INSTANCE = instance
    }
}
