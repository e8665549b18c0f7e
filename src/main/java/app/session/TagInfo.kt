/*
 * Tags the current screen through the screen action container, and builds TagInfo instances
 * holding a codec string parsed from a byte reader in screenName.
 */
package app.session

import android.app.Activity
import app.session.AppContextHolder
import androidx.media3.common.util.ParsableByteArray as ByteReader
import app.recording.StringFormatter

/**
 * Helper class for tagging screen names
 */
class TagInfo@JvmOverloads constructor(whichImpl: Int = 0, contextHash: Int = 0, private var screenName: String? = null) {

    companion object {

        /**
         * Tag the current screen with the given name
         */
        @JvmStatic
        fun tagScreen(tagScreenName: String) {
            // If the stored context is not an Activity, nothing is tagged, and exceptions from the
            // request are dropped.
            val activity = AppContextHolder.context as? Activity
            if (activity != null) {
                try {
                    val coordinator = ScreenActionContainer.getInstance()
                    coordinator.getDataSender().requestTag(
                        activity,
                        TrackingMode.AUTO_FRAGMENT,
                        CaptureSource.FRAGMENT_RESUMED,
                        tagScreenName,
                        null
                    )
                } catch (e: Exception) {
                }
            }
        }

        /**
         * Parses a codec string from the given bytes
         */
        @JvmStatic
        fun parseCodecTag(m: ByteReader): TagInfo? {
            // Two bytes are skipped before parsing, so the reader must be positioned at least two
            // bytes before the fields read below.
            m.skipBytes(2)
            val firstByte = m.readUnsignedByte()
            // The high seven bits of the first byte choose the tag, and its lowest bit becomes bit
            // 5 of profile.
            var byteSample = firstByte shr 1
            val ordinal = firstByte and 1
            val anEnum = m.readUnsignedByte()
            // Profile joins that bit with the top five bits of the next byte. For example, bytes
            // 17 and 80 give byteSample 8, ordinal 1 and lowBits 10, so profile is 42.
            val lowBits = anEnum shr 3 and ((1 shl 5) - 1)
            val profile = ordinal shl 5 or lowBits
            // Any other byteSample returns null without building a TagInfo.
            val codecTag = when (byteSample) {
                4, 5, 7 -> "dvhe"
                8 -> "hev1"
                9 -> "avc3"
                else -> return null
            }
            // The prefix handed to StringFormatter is ".0" below 10 and "." otherwise. With bytes
            // 17 and 80 the builder holds "hev1.08" and the prefix is ".".
            val levelTag = if (profile < 10) ".0" else "."
            val codecString: String =
                StringFormatter.appendAfter(profile, levelTag, StringBuilder().append(codecTag).append(".0").append(byteSample))
            val e = TagInfo()
            e.screenName = codecString
            return e
        }
    }
}
