/*
 * A file-private pair of a frame packet and an optional callback that takes a ByteArray.
 */
package app.session

private data class ScheduledFrame(
    val packet: FramePacket,
    val originalReturnToPool: ((ByteArray) -> Unit)?
)
