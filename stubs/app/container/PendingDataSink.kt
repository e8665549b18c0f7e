// Stand-in for media3's SEI payload consumer: hands the caption payloads of one sample to the track outputs.
package app.container

import androidx.media3.common.util.ParsableByteArray

interface PendingDataSink {
    fun flushPending(l: Long, buffer: ParsableByteArray)
}
