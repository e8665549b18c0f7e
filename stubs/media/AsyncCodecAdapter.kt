// Stand-in for media3's AsynchronousMediaCodecAdapter: owns the codec; initialize configures and starts it.
package media

import android.media.MediaCodec
import android.media.MediaCrypto
import android.media.MediaFormat
import android.os.HandlerThread
import android.view.Surface
import app.codec.CodecAdapter

class AsyncCodecAdapter(
    @JvmField val codec: MediaCodec,
    @JvmField val queueingThread: HandlerThread,
    @JvmField val callback: CodecCallbackHandler,
    @JvmField val extras: Any?
) : CodecAdapter {
    override fun release() {
        codec.release()
    }

    companion object {
        @JvmStatic
        fun initialize(adapter: AsyncCodecAdapter, format: MediaFormat, surface: Surface?, crypto: MediaCrypto?, flags: Int) {
            // The codec gets no callback here, whereas media3 sets one on this thread first.
            adapter.callback.thread.start()
            adapter.queueingThread.start()
            adapter.codec.configure(format, surface, crypto, flags)
            adapter.codec.start()
        }
    }
}
