// Stand-in for Flutter's MessageCodec: messages cross the host stand-in as objects, so encoding hands the value on.
package io.flutter.plugin.common

interface MessageCodec<T> {
    fun encodeMessage(message: T?): Any?
}
