// Stand-in for media3's ProgressiveMediaPeriod: the handler its loader callbacks are posted to.
package playback

import android.os.Handler

class ProgressiveLoader(@JvmField val handler: Handler)
