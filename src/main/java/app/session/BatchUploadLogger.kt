/*
 * Builds a log message from a numeric kind and a list of slaves, and, as a download callback,
 * turns a finished file into a feature map that it then hands to one rule file per slave.
 * onComplete parses the file as a little-endian length-prefixed JSON header followed by packed
 * float arrays. It then renames the keys through FeatureMap.aliases and wraps the result in a
 * FeatureMap. Only when all of that succeeds does it walk slaves, each of which must be an
 * UploadItem, and pass each cache file to a TaggedHandler that shares the same features.
 */
package app.session

import app.pinput.TaggedHandler
import com.facebook.appevents.internal.FileDownloadTask as DownloadTask
import com.facebook.appevents.internal.FileDownloadTask.Callback as FileCallback
import features.FeatureMap
import com.facebook.appevents.ml.Utils as FileStore
import com.facebook.appevents.ml.MTensor as FloatArrayHolder
import filetask.FileTask as UploadItem
import com.facebook.internal.instrument.crashshield.CrashShieldHandler as CrashGuard
import com.uxcam.screenaction.log.LogMessage
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Arrays
import kotlin.text.Charsets
import org.json.JSONObject

internal class BatchUploadLogger(private val kind: Int, private val slaves: java.util.ArrayList<Any>) : LogMessage, FileCallback {

    /**
     * Kinds 0, 1 and 2 pick specific messages, and any other value, including negatives, falls
     * through to the total message; every message reports slaves.size.
     */
    override fun build(): String = when (kind) {
        0 -> "[BATCH-UPLOAD] Loaded ${slaves.size} pending sessions"
        1 -> "[BATCH-UPLOAD] Uploading ${slaves.size} ready sessions"
        2 -> "[LEGACY] Loaded ${slaves.size} legacy .usid sessions"
        else -> "[BATCH-UPLOAD] Loaded ${slaves.size} sessions total"
    }

    /**
     * A failure while reading, parsing, aliasing or building leaves features null, and then no
     * slave is processed at all.
     */
    override fun onComplete(file: File) {
        val features: FeatureMap? = run {
            var arrays: HashMap<String, FloatArrayHolder>? = null
            var ok = false
            // While the crash guard reports the store class as crashing, parsing is skipped and
            // arrays stays null.
            if (!CrashGuard.isObjectCrashing(FileStore::class.java)) {
                try {
                    try {
                        val input = FileInputStream(file)
                        // available() is taken as the whole file length, so the buffer and every
                        // bound check below depend on it.
                        val size = input.available()
                        val dataInput = DataInputStream(input)
                        val buffer = ByteArray(size)
                        dataInput.readFully(buffer)
                        dataInput.close()
                        // The layout is a 4-byte little-endian header length, that many bytes of
                        // UTF-8 JSON mapping names to shape arrays, and then the float data; a
                        // header value of 20 puts the data at offset 24.
                        if (size >= 4) {
                            val header = ByteBuffer.wrap(buffer, 0, 4)
                            header.order(ByteOrder.LITTLE_ENDIAN)
                            val metaLen = header.getInt()
                            val dataStart = metaLen + 4
                            if (size >= dataStart) {
                                val metaJson = JSONObject(String(buffer, 4, metaLen, Charsets.UTF_8))
                                val names = metaJson.names()
                                val n = names.length()
                                val keys = arrayOfNulls<String>(n)
                                for (i in 0 until n) {
                                    keys[i] = names.getString(i)
                                }
                                // Sorting makes the data section be consumed in name order,
                                // whatever order the JSON object lists its keys.
                                if (n > 1) {
                                    Arrays.sort(keys)
                                }

                                val map = HashMap<String, FloatArrayHolder>()
                                var offset = dataStart
                                var failed = false
                                for (k in 0 until n) {
                                    val name = keys[k] ?: continue
                                    val shapeJson = metaJson.getJSONArray(name)
                                    val rank = shapeJson.length()
                                    val shape = IntArray(rank)
                                    // The element count is the product of the dimensions, so shape
                                    // [2, 3] gives 6 floats and byteCount 24, while an empty shape
                                    // gives 1.
                                    var numValues = 1
                                    for (d in 0 until rank) {
                                        shape[d] = shapeJson.getInt(d)
                                        numValues *= shape[d]
                                    }
                                    val byteCount = numValues * 4
                                    // A block that would run past the end of the file aborts the
                                    // whole parse, so no partial map is ever returned.
                                    if (offset + byteCount > size) {
                                        failed = true
                                        break
                                    }
                                    val floatBuffer = ByteBuffer.wrap(buffer, offset, byteCount)
                                    floatBuffer.order(ByteOrder.LITTLE_ENDIAN)
                                    val holder = FloatArrayHolder(shape)
                                    floatBuffer.asFloatBuffer().get(holder.data, 0, numValues)
                                    map[name] = holder
                                    // The blocks are read back to back with no padding between
                                    // them.
                                    offset += byteCount
                                }
                                if (!failed) {
                                    arrays = map
                                    ok = true
                                }
                            }
                        }
                        if (!ok) arrays = null
                    } catch (e: Exception) {
                        // A malformed or unreadable file yields no features.
                    }
                } catch (t: Throwable) {
                    CrashGuard.handleThrowable(t, FileStore::class.java)
                    null
                }
            }
            // If no arrays were parsed, the run ends with null features.
            var mapToUse: HashMap<String, FloatArrayHolder>? = arrays ?: return@run null
            val aliases = if (!CrashGuard.isObjectCrashing(FeatureMap::class.java)) {
                try {
                    FeatureMap.aliases
                } catch (t: Throwable) {
                    CrashGuard.handleThrowable(t, FeatureMap::class.java)
                    null
                }
            } else null
            // Without an alias table the result is null, even when the arrays parsed fine.
            if (aliases == null) return@run null

            val resolved = HashMap<String, FloatArrayHolder>()
            for (entry in mapToUse!!.entries) {
                // A key listed in aliases with a null target aborts the run, while keys not listed
                // keep their own name. If two keys resolve to the same name, the one visited later
                // in HashMap order wins.
                val key = if (aliases!!.containsKey(entry.key)) {
                    aliases[entry.key] ?: return@run null
                } else {
                    entry.key
                }
                resolved[key] = entry.value
            }
            mapToUse = resolved

            // If the FeatureMap constructor throws an exception, features becomes null.
            try {
                FeatureMap(mapToUse)
            } catch (unused: Exception) {
                null
            }
        }

        if (features != null) {
            for (item in slaves) {
                val upload = item as UploadItem
                // The cache name joins id, name and a rule suffix; for example, id 7 with name "a"
                // gives "7_a_rule".
                val fileName = "${upload.id}_${upload.name}_rule"
                val url = upload.url
                val callback: FileCallback = TaggedHandler(26, upload, features)
                val cacheFile = File(FileStore.getMlDir(), fileName)
                // A download happens only when there is a URL and no cached file. Otherwise the
                // handler is called at once with the cache file, even when a null URL means that
                // file does not exist.
                if (url != null && !cacheFile.exists()) {
                    DownloadTask(url, cacheFile, callback).execute()
                } else {
                    callback.onComplete(cacheFile)
                }
            }
        }
    }
}
