package app.core

import android.media.MediaCodecInfo
import android.media.MediaCodecList
import app.session.EncoderBackend

/** Chooses the video encoder backend the device supports. */
class EncoderSelector(@JvmField val kind: Int) {

    /** A hardware AVC encoder that takes a Surface input, else JCodec in software. */
    fun selectBackend(): EncoderBackend {
        return try {
            val encoders = MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos
                .filter { it.isEncoder && it.supportedTypes.any { type -> type.equals("video/avc", true) } }
            if (encoders.any { supportsSurface(it) }) EncoderBackend.MEDIACODEC_SURFACE else EncoderBackend.JCODEC
        } catch (e: Exception) {
            EncoderBackend.JCODEC
        }
    }

    private fun supportsSurface(info: MediaCodecInfo): Boolean =
        info.getCapabilitiesForType("video/avc").colorFormats
            .contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
}
