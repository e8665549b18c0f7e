package app.capture2

/** Outcome of one window copy: a [CaptureSuccess] with the bitmap or a [CaptureFailure]. */
sealed class CaptureResult
