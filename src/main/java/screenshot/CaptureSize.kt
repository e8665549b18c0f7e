package screenshot

data class CaptureSize(val width: Int, val height: Int)
