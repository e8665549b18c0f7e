// Stand-in for media3's MediaCodecAdapter.Factory.
package media

import com.google.crypto.tink.internal.p_2

interface CodecAdapterFactory {
    fun createAdapter(configuration: p_2): AsyncCodecAdapter
}
