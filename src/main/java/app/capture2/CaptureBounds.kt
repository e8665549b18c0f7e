package app.capture2

/** Screen origin and size of the region a frame was copied from. */
data class CaptureBounds(val left: Int, val top: Int, val width: Int, val height: Int)
