// Stand-in for media3's MediaCodecAdapter.Configuration under its shrunk name (b codec info, c format, e surface, f crypto, g playback hook).
package com.google.crypto.tink.internal

class p_2(
    @JvmField var b: Any?,
    @JvmField var c: Any?,
    @JvmField var e: Any?,
    @JvmField var f: Any?,
    @JvmField var g: Any?
)
