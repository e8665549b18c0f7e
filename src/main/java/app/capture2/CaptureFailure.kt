package app.capture2

import errors.CaptureException
import results.CaptureResult

data class Failure(
    val exception: CaptureException,
    val errorCode: Int,
    val attemptCount: Int
) : CaptureResult()
