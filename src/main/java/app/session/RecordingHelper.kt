package app.session

import android.content.Context
import java.io.File
import java.nio.ByteBuffer
import org.json.JSONArray
import org.json.JSONObject

/**
 * Base of the results and timer events of the session flow, with small shared static helpers.
 */
abstract class RecordingHelper {

    companion object {

        /** The crash-safe raw H.264 stream written beside a video output file (video.mp4 -> video.h264). */
        @JvmStatic
        fun toRawH264File(outputFile: File): File = File(outputFile.parentFile, outputFile.nameWithoutExtension + ".h264")

        /** True when the file starts with the raw H.264 recording's magic (the crash-safe format). */
        @JvmStatic
        fun isRawH264(file: File): Boolean {
            if (!file.isFile || file.length() < H264Writer.MAGIC_H264.size) return false
            val head = ByteArray(H264Writer.MAGIC_H264.size)
            file.inputStream().use { if (it.read(head) != head.size) return false }
            return head.contentEquals(H264Writer.MAGIC_H264)
        }

        /** Stores the comma-joined list of app keys read back by SessionEvent2.loadAppKeys. */
        @JvmStatic
        fun saveAppKey(joinedKeys: String) {
            SessionEvent2.storeAppKeys(joinedKeys)
        }

        /** True when the WorkManager library is on the class path. */
        @JvmStatic
        fun isWorkManagerAvailable(context: Context): Boolean {
            return try {
                Class.forName("androidx.work.WorkManager")
                true
            } catch (e: ClassNotFoundException) {
                false
            } catch (e: LinkageError) {
                false
            }
        }

        /** The bytes of a box type or brand such as "ftyp". */
        @JvmStatic
        fun stringToBytes(value: String): ByteArray = value.toByteArray(Charsets.ISO_8859_1)

        /** Clamps a colour component to 0..255. */
        @JvmStatic
        fun clampByte(value: Int): Int = if (value < 0) 0 else if (value > 255) 255 else value

        /** Writes the remaining bytes of [source] into [target], leaving [source]'s position as it was. */
        @JvmStatic
        fun copyBuffer(target: ByteBuffer, source: ByteBuffer) {
            target.put(source.duplicate())
        }

        /**
         * The stack traces of the live threads as a JSON array, the thread named [threadName]
         * first (the others follow only when [includeOthers]), with the top frame of that thread.
         */
        @JvmStatic
        fun dumpThreadStacks(threadName: String, includeOthers: Boolean): JsonParsedThread {
            val threads = JSONArray()
            var topOfStack = ""
            val others = ArrayList<JSONObject>()
            for ((thread, stack) in Thread.getAllStackTraces()) {
                val named = thread.name == threadName
                if (!named && !includeOthers) continue
                val entry = JSONObject()
                entry.put("name", thread.name)
                entry.put("state", thread.state.toString())
                entry.put("stackTrace", stack.joinToString("\n") { it.toString() })
                if (named && threads.length() == 0) {
                    topOfStack = stack.firstOrNull()?.toString() ?: ""
                    threads.put(entry)
                } else {
                    others.add(entry)
                }
            }
            for (entry in others) threads.put(entry)
            return JsonParsedThread(threads, topOfStack)
        }
    }
}
