package frames

/** A captured frame kept in the frame history. */
typealias Frame = app.capture.CapturedFrame
