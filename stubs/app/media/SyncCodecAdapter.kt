// Stand-in for media3's SynchronousMediaCodecAdapter (a started MediaCodec used synchronously).
package app.media

import android.media.MediaCodec
import app.codec.CodecAdapter
import app.recording.SessionRecorder

class SyncCodecAdapter(@JvmField val codec: MediaCodec, @JvmField val playbackHook: SessionRecorder?) : CodecAdapter {
    override fun release() {
        codec.release()
    }
}
