// Stand-in for media3's MediaCodecUtil: the MIME type of a decoder that can also play a format.
package app.codec

import androidx.media3.common.Format

object CodecUtil {
    /** E-AC-3 JOC plays on an E-AC-3 decoder; Dolby Vision on the decoder of its base layer. */
    @JvmStatic
    fun alternativeMimeType(format: Format): String? {
        val codecs = format.codecs ?: ""
        return when (format.sampleMimeType) {
            "audio/eac3-joc" -> "audio/eac3"
            "video/dolby-vision" -> when {
                codecs.startsWith("dvhe") || codecs.startsWith("dvh1") -> "video/hevc"
                codecs.startsWith("dvav") || codecs.startsWith("dva1") -> "video/avc"
                codecs.startsWith("dav1") -> "video/av01"
                else -> null
            }
            else -> null
        }
    }
}
