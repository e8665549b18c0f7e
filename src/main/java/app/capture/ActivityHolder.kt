package app.capture

/** The per-capture request is reached under this name by the capturers. */
typealias ActivityHolder = FrameCaptureRequest
