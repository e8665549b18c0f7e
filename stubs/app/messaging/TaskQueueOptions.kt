// Stand-in for Flutter's BinaryMessenger.TaskQueueOptions (whether a task queue runs serially).
package app.messaging

class TaskQueueOptions(@JvmField val isSerial: Boolean = true)
