/*
 * A single function object whose integer variant picks one of several small behaviours: formatting
 * a number as hex, tests on a File's name, choosing a MIME type from a file extension, wrapping a
 * string in KeyedValue, returning Unit, and building a StopAnchor. The companion holds one shared
 * instance for each variant from 0 to 15. Each branch casts its argument to the type it expects,
 * so passing the wrong type throws ClassCastException. The else branch, reached by VARIANT_15 or
 * any unlisted number, builds the StopAnchor from the cached session if it can and otherwise from
 * a fallback lookup.
 */
package app.session

import android.os.SystemClock
import java.io.File

// One function class shared by several callers; the variant selects what it does.
internal class FileFilterFunction(private val variant: Int) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        when (variant) {
            // The value is narrowed to a byte before formatting, so 255 becomes byte -1 and prints
            // as "ff", and 300 becomes 44 and prints as "2c".
            0 -> return String.format("%02x", (p1 as Number).toByte())
            1 -> {
                val file = p1 as File
                return file.getName() == "bundle.zip"
            }
            2 -> {
                val file = p1 as File
                // The extension check ignores case, so "a.ZIP" maps to application/zip; every
                // other extension maps to text/plain.
                return if (file.extension.equals("zip", ignoreCase = true)) "application/zip" else "text/plain"
            }
            3 -> {
                val file = p1 as File
                return file.getName().startsWith("data")
            }
            4 -> {
                val file = p1 as File
                // Same test as variant 2, but files that are not zips map to video/mp4.
                return if (file.extension.equals("zip", ignoreCase = true)) "application/zip" else "video/mp4"
            }
            5 -> {
                val file = p1 as File
                return Endpoints.isUploadArtifact(file.getName())
            }
            6 -> return "image/png"
            7 -> {
                val file = p1 as File
                return file.getName().startsWith("icon")
            }
            8 -> return "text/plain"
            9 -> {
                val file = p1 as File
                return file.getName() == "UXCamDebugLog.log"
            }
            10 -> return "application/zip"
            11 -> {
                val str = p1 as String
                return KeyedValue(str)
            }
            12 -> return Unit
            13 -> return Unit
            // A null argument also gives true, because only the exact string "file" gives false.
            14 -> return (p1 as String?) != "file"
            else -> {
                val str = p1 as String?
                val instance = AnalyticsSession.instance
                if (instance != null) {
                    // Record and config are read under the instance lock so the anchor is built
                    // from one consistent snapshot.
                    val fromCache = synchronized(instance.lock) {
                        val config = instance.config
                        val record = instance.cachedRecord
                        // A cached record is used only if no id was given or its id matches; any
                        // other case yields null and drops to the fallback below.
                        if (record == null || (str != null && record.localSessionId != str)) {
                            null
                        } else {
                            val localSessionId = record.localSessionId

                            // A session that has not started gives no cached anchor, so the
                            // fallback below is used instead.
                            if (!config.started) {
                                null
                            } else {
                                val elapsedTimeNanos = SystemClock.elapsedRealtimeNanos()
                                // The elapsedRealtime reading is converted into session-relative
                                // milliseconds by the current config.
                                val timeMillisAt = config.toSessionMillis(elapsedTimeNanos)
                                val startWallClockMillis = config.startWallMillis
                                val currentTimeMillis = System.currentTimeMillis()

                                StopAnchor(elapsedTimeNanos, timeMillisAt, localSessionId, startWallClockMillis, currentTimeMillis)
                            }
                        }
                    }

                    if (fromCache != null) {
                        return fromCache
                    }
                }

                // runCatching turns a failing lookup into null, so the fallback still returns an
                // anchor.
                val config2 = runCatching {
                    ServiceLocator.getInstance().getLifecycleHolder()
                }.getOrNull()

                val fallbackConfig = config2 as SessionConfig?

                val startMonotonicNanos = fallbackConfig?.getSessionMillis() ?: 0L
                // Without a config, or with one that has not started, the session time and start
                // wall clock are both 0.
                val startWallClockMillis = if (fallbackConfig != null && fallbackConfig.started) fallbackConfig.startWallMillis else 0L
                val currentTimeMillis = System.currentTimeMillis()

                val elapsedTimeNanos = SystemClock.elapsedRealtimeNanos()
                // The requested id is passed as given and may be null.
                return StopAnchor(elapsedTimeNanos, startMonotonicNanos, str, startWallClockMillis, currentTimeMillis)
            }
        }
    }

    companion object {
        val VARIANT_0 = FileFilterFunction(0)
        val VARIANT_1 = FileFilterFunction(1)
        val VARIANT_2 = FileFilterFunction(2)
        val VARIANT_3 = FileFilterFunction(3)
        val VARIANT_4 = FileFilterFunction(4)
        val VARIANT_5 = FileFilterFunction(5)
        val VARIANT_6 = FileFilterFunction(6)
        val VARIANT_7 = FileFilterFunction(7)
        val VARIANT_8 = FileFilterFunction(8)
        val VARIANT_9 = FileFilterFunction(9)
        val VARIANT_10 = FileFilterFunction(10)
        val VARIANT_11 = FileFilterFunction(11)
        val VARIANT_12 = FileFilterFunction(12)
        val VARIANT_13 = FileFilterFunction(13)
        val VARIANT_14 = FileFilterFunction(14)
        val VARIANT_15 = FileFilterFunction(15)
    }
}
