/*
 * Picks how video is encoded: a model-prefix blocklist check comes first, then a scan of the
 * platform codec list for an AVC encoder that accepts Surface input. Every other path falls back
 * to JCodec.
 */
package app.core

import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.os.Build
import app.session.DeviceBlocklist
import app.session.EncoderBackend

/** Chooses the video encoder backend the device supports. */
class EncoderSelector(@JvmField val kind: Int) {

    /** A hardware AVC encoder that takes a Surface input, else JCodec in software; JCodec on the models whose codec is denied. */
    fun selectBackend(): EncoderBackend {
        // DeviceBlocklist's blocked models (model prefixes) take JCodec, unless exempt.
        val model = Build.MODEL ?: ""
        // Example: a model that starts with a blocked prefix and matches no exempt prefix gets
        // JCodec without the codec list being read.
        if (DeviceBlocklist.blockedModels.any { model.startsWith(it as String) } &&
            DeviceBlocklist.exemptModels.none { model.startsWith(it as String) }) return EncoderBackend.JCODEC
        // Errors from the codec list or from the capability lookup in supportsSurface land in the
        // catch and give JCodec.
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
