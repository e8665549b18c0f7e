// Stand-in for a media3 DefaultAudioSink runnable (kind 29 reports a released AudioTrack to its listener).
package recording

class CallbackRunnable(@JvmField val kind: Int, @JvmField val listener: Any?, @JvmField val config: Any?) : Runnable {
    override fun run() {}
}
