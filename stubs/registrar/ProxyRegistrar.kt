// Stand-in for webview_flutter_android's pigeon proxy-API registrar (messenger and codec).
package registrar

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

open class ProxyRegistrar(@JvmField val messenger: BinaryMessenger?, private val codec: MessageCodec<Any?>?) {
    fun codec(): MessageCodec<Any?>? = codec
}
