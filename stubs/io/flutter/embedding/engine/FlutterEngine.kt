// Stand-in for the Flutter engine: no Dart VM or renderer. It holds the plugin registry and the
// messenger (dartExecutor) through which the Dart side's calls reach the registered handlers, and
// creates the system channels when it starts, as Flutter's engine does.
package io.flutter.embedding.engine

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.bridge2.PluginBridge
import app.core.ComponentHolder
import app.messaging.TaskQueueOptions
import app.screenrecord.ScreenRecordingHelper
import app.tasks.TaskQueue
import app.tasks.CancelStateManager
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import plugins.ActivityPlugin
import plugins.EnginePlugin
import plugins.PluginBinding
import wrappers.DelegateWrapper
import java.util.concurrent.Executors

class FlutterEngine(context: Context) {
    class DartExecutor : BinaryMessenger {
        private val handlers = HashMap<String, BinaryMessenger.BinaryMessageHandler>()

        val binaryMessenger: BinaryMessenger get() = this

        override fun setMessageHandler(channel: String, handler: BinaryMessenger.BinaryMessageHandler?) {
            if (handler == null) handlers.remove(channel) else handlers[channel] = handler
        }

        override fun send(channel: String, message: Any?, callback: BinaryMessenger.BinaryReply?) {
            val reply = callback ?: BinaryMessenger.BinaryReply { }
            // The handler runs at once on the caller's thread and any task queue is dropped,
            // whereas Flutter handles a message from Dart on the platform thread or on the
            // handler's task queue.
            handlers[channel]?.onMessage(message, reply) ?: reply.reply(null)
        }

        /** The same messenger under the names Flutter's DefaultBinaryMessenger calls its DartMessenger by. */
        fun sendMessage(channel: String?, handler: BinaryMessenger.BinaryMessageHandler?, taskQueue: TaskQueue?) {
            if (channel != null) setMessageHandler(channel, handler, taskQueue)
        }

        fun sendBufferWithCallback(channel: String?, message: Any?, callback: BinaryMessenger.BinaryReply?) =
            send(channel!!, message, callback)

        fun createChannel(options: TaskQueueOptions?) = TaskQueue(Executors.newSingleThreadExecutor())
    }

    class PluginRegistry(private val binding: PluginBinding) {
        private val attached = LinkedHashMap<Class<*>, EnginePlugin>()

        /** A plugin class already registered is not attached twice. */
        fun add(plugin: EnginePlugin) {
            if (attached.putIfAbsent(plugin.javaClass, plugin) == null) plugin.onAttachedToEngine(binding)
        }

        /** Tells the plugins that want it the activity the engine is attached to. */
        fun attachToActivity(activity: Activity) =
            attached.values.filterIsInstance<ActivityPlugin>().forEach { it.onAttachedToActivity(activity) }

        /** Hands an activity result to the activity-aware plugins until one handles it. */
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
            attached.values.filterIsInstance<ActivityPlugin>().any { it.onActivityResult(requestCode, resultCode, data) }

        fun removeAll() {
            attached.values.forEach { it.onDetachedFromEngine(binding) }
            attached.clear()
        }
    }

    val dartExecutor = DartExecutor()
    val plugins = PluginRegistry(PluginBinding(context.applicationContext, dartExecutor))

    /** The keyboard channel: the host view sets its keyboard manager as the target. */
    val keyboardChannel = DelegateWrapper(null)

    /** The mouse cursor channel: the host view sets its mouse cursor handler as the target. */
    val mouseCursorChannel = CancelStateManager(dartExecutor, 12)

    /** The system channels keyboard, platform_views, spellcheck, deferredcomponent and system (mousecursor above). */
    init {
        MethodChannel(dartExecutor, "flutter/keyboard").setMethodCallHandler(ComponentHolder(keyboardChannel))
        ComponentHolder(dartExecutor)
        CancelStateManager(dartExecutor, 13)
        PluginBridge(dartExecutor, 15)
        ScreenRecordingHelper(dartExecutor)
    }

    /**
     * This only detaches the plugins, whereas Flutter's destroy also detaches the Dart executor
     * and releases the native engine.
     */
    fun destroy() = plugins.removeAll()
}
