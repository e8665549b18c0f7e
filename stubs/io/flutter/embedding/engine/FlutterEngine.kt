// Stand-in for the Flutter engine: no Dart VM or renderer. It holds the plugin registry and the
// messenger (dartExecutor) through which the Dart side's calls reach the registered handlers.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import plugins.EnginePlugin
import plugins.PluginBinding

class FlutterEngine(context: Context) {
    class DartExecutor : BinaryMessenger {
        private val handlers = HashMap<String, BinaryMessenger.BinaryMessageHandler>()

        val binaryMessenger: BinaryMessenger get() = this

        override fun setMessageHandler(channel: String, handler: BinaryMessenger.BinaryMessageHandler?) {
            if (handler == null) handlers.remove(channel) else handlers[channel] = handler
        }

        override fun send(channel: String, message: Any?, callback: BinaryMessenger.BinaryReply?) {
            val reply = callback ?: BinaryMessenger.BinaryReply { }
            handlers[channel]?.onMessage(message, reply) ?: reply.reply(null)
        }
    }

    class PluginRegistry(private val binding: PluginBinding) {
        private val attached = LinkedHashMap<Class<*>, EnginePlugin>()

        /** A plugin class already registered is not attached twice. */
        fun add(plugin: EnginePlugin) {
            if (attached.putIfAbsent(plugin.javaClass, plugin) == null) plugin.onAttachedToEngine(binding)
        }

        fun removeAll() {
            attached.values.forEach { it.onDetachedFromEngine(binding) }
            attached.clear()
        }
    }

    val dartExecutor = DartExecutor()
    val plugins = PluginRegistry(PluginBinding(context.applicationContext, dartExecutor))

    fun destroy() = plugins.removeAll()
}
