// Stand-in for media3 RtspClient.PlaybackEventListener (obfuscated name; s = RTSP setup completed).
package N0

interface f0_2 {
    fun s()
}
