package app.upload

import java.io.File

/**
 * A task with the file writeLine appends to (WriteLineTask, which nothing calls). The encoded
 * video's post-processing that ScreenRecordingHelper submits under this name is the first commit's
 * flutter.channel.TaskRunnable kind 1.
 */
class UploadTask(@JvmField val file: File)
