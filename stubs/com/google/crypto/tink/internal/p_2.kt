// Stand-in for media3's MediaCodecAdapter.Configuration (codec info b, format c, surface e, crypto f, loudness/extras g).
package com.google.crypto.tink.internal

class p_2(@JvmField val b: Any?, @JvmField val c: Any?, @JvmField val e: Any?, @JvmField val f: Any?, @JvmField val g: Any?)
