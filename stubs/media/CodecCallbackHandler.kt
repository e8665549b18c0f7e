// Stand-in for media3's AsynchronousMediaCodecCallback: the codec and the thread its callbacks run on.
package media

import android.media.MediaCodec
import android.os.HandlerThread

class CodecCallbackHandler(@JvmField val codec: MediaCodec, @JvmField val thread: HandlerThread)
