// Stand-in for media3 RtspMediaSource.RtspPlaybackException (obfuscated name).
package C0

import java.io.IOException

open class w_2(message: String?, cause: Throwable?) : IOException(message, cause)
