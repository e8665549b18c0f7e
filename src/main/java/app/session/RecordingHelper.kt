/*
 * Static helpers for the recording pipeline. They choose the sample writer (raw H.264 when crash
 * safety is wanted, an MP4 muxer otherwise), recognise the raw H.264 file and remux it into MP4
 * with JCodec, and split H.264 parameter sets. The rest are small utilities for bytes, buffers,
 * thread dumps and a class-path check. The raw-file name from toRawH264File is the one
 * createOutputWriter writes and isRawH264 and remuxToMp4 read back.
 */
package app.session

import android.content.Context
import android.media.MediaCodec
import java.io.File
import java.nio.ByteBuffer
import org.jcodec.codecs.h264.H264Utils
import org.jcodec.common.NIOUtils
import org.jcodec.containers.mp4.Brand
import org.jcodec.containers.mp4.MP4Packet
import org.jcodec.containers.mp4.TrackType
import org.jcodec.containers.mp4.muxer.MP4Muxer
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
            // A file shorter than the magic cannot match, and a directory or missing path is
            // rejected before anything is opened.
            if (!file.isFile || file.length() < H264Writer.MAGIC_H264.size) return false
            val head = ByteArray(H264Writer.MAGIC_H264.size)
            // A single read may return fewer bytes than asked for; a short read counts as no
            // match.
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
            // The configured output must be a File, otherwise the cast throws ClassCastException.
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
                // Class.forName loads the class by name; if it cannot be found or linked, the
                // library is treated as absent.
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
            // duplicate shares the bytes but has its own position, so only the copy advances.
            // target's position moves by the bytes copied, and a target with too little room
            // throws BufferOverflowException.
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
            // getAllStackTraces has no defined order, so among threads sharing the name, the one
            // met first is put in front.
            for ((thread, stack) in Thread.getAllStackTraces()) {
                val named = thread.name == threadName
                // Without includeOthers, only threads with the given name are kept.
                if (!named && !includeOthers) continue
                val entry = JSONObject()
                entry.put("name", thread.name)
                entry.put("state", thread.state.toString())
                entry.put("stackTrace", stack.joinToString("\n") { it.toString() })
                // Only the first named thread becomes the head entry and supplies topOfStack. An
                // empty stack gives an empty string, and with no thread of that name topOfStack
                // stays empty.
                if (named && threads.length() == 0) {
                    topOfStack = stack.firstOrNull()?.toString() ?: ""
                    threads.put(entry)
                } else {
                    others.add(entry)
                }
            }
            // The other threads follow the head in the order met, including any further threads
            // with the same name.
            for (entry in others) threads.put(entry)
            return JsonParsedThread(threads, topOfStack)
        }

        /**
         * Rewrites a raw H.264 recording (header, frame records of pts, flags, size and bytes, and
         * an optional end trailer) as an MP4 at [target], or at video.mp4 beside it when [target]
         * is null, through JCodec's MP4 muxer, as the frame-sequence writer writes its MP4. Returns
         * the MP4, or null when the raw file cannot be read or written out.
         */
        @JvmStatic
        fun remuxToMp4(rawFile: File, target: File?): File? {
            // With no target and no parent directory there is nowhere to write, so null is
            // returned before anything is opened.
            val output = target ?: rawFile.parentFile?.let { File(it, "video.mp4") } ?: return null
            return try {
                H264Reader(rawFile).use { reader ->
                    val header = reader.header
                    // The JCodec encoder writes bare parameter sets and length-prefixed samples, as the
                    // muxer takes them; a codec's come with start codes (Annex B), which are turned so.
                    val firstNalUnit = nextNalUnit(ByteBuffer.wrap(header.csd0))
                    // A start code found in csd0 marks the stream as Annex B; each sample is then
                    // converted below as well.
                    val annexB = firstNalUnit != null
                    val sps = firstNalUnit ?: ByteBuffer.wrap(header.csd0)
                    // Without start codes, the whole csd buffers are used as bare SPS and PPS.
                    val pps = nextNalUnit(ByteBuffer.wrap(header.csd1)) ?: ByteBuffer.wrap(header.csd1)
                    NIOUtils.writableFileChannel(output).use { channel ->
                        val muxer = MP4Muxer(channel, Brand.MP4)
                        // A timescale of 1000 makes every time and duration below a count of
                        // milliseconds.
                        val track = muxer.addTrack(TrackType.VIDEO, 1000)
                        val raf = reader.file
                        // A sample is written once the next one gives its duration (ms).
                        var held: ByteBuffer? = null
                        var heldMs = 0L
                        var heldKey = false
                        var frameNo = 0L
                        fun write(durationMs: Long) = track.addFrame(MP4Packet(held, heldMs, 1000, durationMs, frameNo++, heldKey, null, heldMs, 0))
                        // A record cut short by a crash ends the stream.
                        while (raf.filePointer + 16 <= reader.dataEnd) {
                            // Microseconds become whole milliseconds by truncation, e.g. 33366
                            // gives 33.
                            var ms = raf.readLong() / 1000
                            val flags = raf.readInt()
                            val size = raf.readInt()
                            // A negative size or a body running past dataEnd stops the copy; the
                            // sample already held is still written after the loop.
                            if (size < 0 || raf.filePointer + size > reader.dataEnd) break
                            val sample = ByteBuffer.wrap(ByteArray(size).also { raf.readFully(it) })
                            // Codec-config records are skipped; the parameter sets come from the
                            // header's csd0 and csd1 instead.
                            if (flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) continue
                            // encodeMOVPacket rewrites the start codes in place as 4-byte lengths,
                            // matching the length size 4 given to the sample entry.
                            if (annexB) H264Utils.encodeMOVPacket(sample)
                            if (held != null) {
                                // Presentation times must grow.
                                if (ms <= heldMs) ms = heldMs + 1
                                // Example: a sample held at 33 ms followed by one at 33 ms moves
                                // the new one to 34, so the held sample lasts 1 ms and 34 carries
                                // into heldMs.
                                write(ms - heldMs)
                            }
                            held = sample
                            heldMs = ms
                            // The key-frame flag belongs to this sample and is written with it
                            // once the next sample, or the end, gives its duration.
                            heldKey = flags and MediaCodec.BUFFER_FLAG_KEY_FRAME != 0
                        }
                        // The last sample shows for one frame.
                        if (held != null) write(maxOf(1L, 1000L / header.frameRate))
                        // Before this, the last sample was given 1000/frameRate ms, at least 1,
                        // e.g. 33 at 30 fps. The sample entry is added after all frames, with the
                        // single SPS/PPS pair taken from the header.
                        track.addSampleEntry(H264Utils.createMOVSampleEntry(listOf(sps), listOf(pps), 4))
                        // writeHeader writes the index after the sample data, so the file is a
                        // complete MP4 only once this returns.
                        muxer.writeHeader()
                    }
                }
                output
            } catch (e: Exception) {
                // Any failure, such as a short read or a write error, deletes the partial output
                // before null is returned.
                output.delete()
                null
            }
        }
    }
}
