// Stand-in for Flutter's StandardMethodCodec: the default codec of a method channel.
package io.flutter.plugin.common

class StandardMethodCodec private constructor() {
    companion object {
        @JvmField val INSTANCE = StandardMethodCodec()
    }
}
