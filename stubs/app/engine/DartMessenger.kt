// Stand-in for Flutter's DartMessenger (the engine's message router): a handler per channel; a buffer sent on a channel goes to its handler, with no handler the reply is null.
package app.engine

import app.messaging.MessageHandler
import app.messaging.TaskQueueOptions
import app.tasks.TaskQueue
import io.flutter.plugin.common.BinaryMessenger
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

class DartMessenger {
    private val handlers = ConcurrentHashMap<String, MessageHandler>()

    fun sendMessage(channel: String?, handler: MessageHandler?, taskQueue: TaskQueue?) {
        if (channel == null) return
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    fun sendBufferWithCallback(channel: String?, byteBuffer: ByteBuffer?, callback: BinaryMessenger.BinaryReply?) {
        val handler = channel?.let { handlers[it] }
        if (handler == null) {
            callback?.reply(null)
            return
        }
        handler.onMessage(byteBuffer, BinaryMessenger.BinaryReply { callback?.reply(it) })
    }

    fun createChannel(options: TaskQueueOptions?): TaskQueue = TaskQueue(Executors.newSingleThreadExecutor())
}
