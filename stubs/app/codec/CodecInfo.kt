// Stand-in for media3's MediaCodecInfo (a decoder's name and MIME type, and whether it can play a format).
package app.codec

import androidx.media3.common.Format

interface CodecInfo {
    val name: String
    val mimeType: String
    val detachedSurfaceSupported: Boolean
    fun isFormatSupported(format: Format, strict: Boolean): Boolean
}
