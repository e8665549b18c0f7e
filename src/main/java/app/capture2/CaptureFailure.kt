package app.capture2

import app.capture.CaptureException

data class CaptureFailure(
    val exception: CaptureException,
    val errorCode: Int,
    val attemptCount: Int
) : CaptureResult()
