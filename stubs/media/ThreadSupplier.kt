// Stand-in for media3's AsynchronousMediaCodecAdapter.Factory thread suppliers: 0 the callback thread, 1 the queueing thread.
package media

import android.os.HandlerThread

class ThreadSupplier(@JvmField val trackType: Int, @JvmField val kind: Int) {
    /**
     * The label ends in the raw track type, whereas media3 ends it in a track name such as Audio.
     */
    fun get(): Any = HandlerThread(
        if (kind == 0) "ExoPlayer:MediaCodecAsyncAdapter:$trackType" else "ExoPlayer:MediaCodecQueueingThread:$trackType"
    )
}
