// Stand-in for media3's MediaCodecAdapter.Factory (creates, configures and starts a codec from a configuration).
package app.codec

import com.google.crypto.tink.internal.p_2

interface CodecAdapterFactory {
    fun configureCodec(mediaCodecConfig: p_2): CodecAdapter
}
