// Stand-in for media3's MediaCodecAdapter (a configured, started MediaCodec).
package app.codec

interface CodecAdapter {
    fun release()
}
