package app.failure

/** A capture that did not run because the window was not ready for it. */
class CaptureSkippedException(message: String) : Exception(message)
