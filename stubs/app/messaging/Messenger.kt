// Stand-in for Flutter's BinaryMessenger as DartExecutor implements it (handlers, sends with and without reply, task queues).
package app.messaging

import app.tasks.TaskQueue
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.BinaryMessenger.BinaryMessageHandler as MessageHandler
import java.nio.ByteBuffer

interface Messenger {
    fun sendMessage(channel: String?, handler: MessageHandler, taskQueue: TaskQueue?)
    fun sendMessageNoReply(channel: String?, handler: MessageHandler)
    fun sendBuffer(channel: String?, byteBuffer: ByteBuffer?)
    fun sendBufferWithCallback(channel: String?, byteBuffer: ByteBuffer?, callback: BinaryMessenger.BinaryReply?)
    fun createChannel(options: TaskQueueOptions?): TaskQueue?
}
