package app.session

import android.content.Context
import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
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

        /** Moves the SPS and PPS NAL units of an Annex B frame into [sps] and [pps], removing them from the frame. */
        @JvmStatic
        fun extractParameterSets(frame: ByteBuffer, sps: ArrayList<ByteBuffer>, pps: ArrayList<ByteBuffer>) {
            org.jcodec.codecs.h264.H264Utils.wipePS(frame, sps, pps)
        }

        /** The next NAL unit of an Annex B stream (without its start code), or null at the end. */
        @JvmStatic
        fun nextNalUnit(stream: ByteBuffer): ByteBuffer? = org.jcodec.codecs.h264.H264Utils.nextNALUnit(stream)

        /**
         * The sample writer of a recording: crash-safe, the raw H.264 file beside the configured output;
         * otherwise an MP4 written by MediaMuxer at the configured output.
         */
        @JvmStatic
        fun createOutputWriter(config: SmoothScroller, crashSafe: Boolean): MediaWriter {
            val output = config.interpolator as File
            return if (crashSafe) {
                EncodedFileWriter(toRawH264File(output), config.dx, config.dy, config.targetPosition)
            } else {
                MuxerMediaWriter(output)
            }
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

        /**
         * Rewrites a raw H.264 recording (header, frame records of pts, flags, size and bytes, and
         * an optional end trailer) as an MP4 at [target], or at video.mp4 beside it when [target]
         * is null. Returns the MP4, or null when the raw file cannot be read or written out.
         */
        @JvmStatic
        fun remuxToMp4(rawFile: File, target: File?): File? {
            val output = target ?: rawFile.parentFile?.let { File(it, "video.mp4") } ?: return null
            var muxer: MediaMuxer? = null
            return try {
                H264Reader(rawFile).use { reader ->
                    val header = reader.header
                    val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, header.width, header.height)
                    format.setByteBuffer("csd-0", ByteBuffer.wrap(header.csd0))
                    format.setByteBuffer("csd-1", ByteBuffer.wrap(header.csd1))
                    format.setInteger(MediaFormat.KEY_FRAME_RATE, header.frameRate)
                    val mp4 = MediaMuxer(output.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
                    muxer = mp4
                    val track = mp4.addTrack(format)
                    mp4.start()
                    val raf = reader.file
                    val info = MediaCodec.BufferInfo()
                    var lastPts = -1L
                    var buffer = ByteArray(0)
                    // A record cut short by a crash ends the stream.
                    while (raf.filePointer + 16 <= reader.dataEnd) {
                        var pts = raf.readLong()
                        val flags = raf.readInt()
                        val size = raf.readInt()
                        if (size < 0 || raf.filePointer + size > reader.dataEnd) break
                        if (buffer.size < size) buffer = ByteArray(size)
                        raf.readFully(buffer, 0, size)
                        if (flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) continue
                        // Presentation times must grow for the muxer.
                        if (pts <= lastPts) pts = lastPts + 1
                        lastPts = pts
                        info.set(0, size, pts, flags and MediaCodec.BUFFER_FLAG_KEY_FRAME)
                        mp4.writeSampleData(track, ByteBuffer.wrap(buffer, 0, size), info)
                    }
                    mp4.stop()
                }
                output
            } catch (e: Exception) {
                output.delete()
                null
            } finally {
                try {
                    muxer?.release()
                } catch (e: Exception) {
                }
            }
        }
    }
}
