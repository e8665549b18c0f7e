package app.session

import android.content.Context
import java.nio.ByteBuffer

/**
 * Base of the results and timer events of the session flow, with small shared static helpers.
 */
abstract class RecordingHelper {

    companion object {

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
    }
}
