// Stands in for media3's video frame-render listener (first frame / dropped frame).
package video

interface FrameListener {
    fun onFirstFrameRendered()
    fun onFrameDropped()
}
