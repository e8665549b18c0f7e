// Stand-in for media3's RtspHeaders name normalization: a known header name gets its canonical spelling.
package app.rtsp

object HeaderNames {
    private val KNOWN = listOf(
        "Accept", "Allow", "Authorization", "Bandwidth", "Blocksize", "Cache-Control", "Connection",
        "Content-Base", "Content-Encoding", "Content-Language", "Content-Length", "Content-Location",
        "Content-Type", "CSeq", "Date", "Expires", "Location", "Proxy-Authenticate", "Proxy-Require",
        "Public", "Range", "RTP-Info", "RTCP-Interval", "Scale", "Session", "Speed", "Supported",
        "Timestamp", "Transport", "User-Agent", "Via", "WWW-Authenticate"
    )

    @JvmStatic
    fun normalize(name: String): String = KNOWN.firstOrNull { it.equals(name, ignoreCase = true) } ?: name
}
