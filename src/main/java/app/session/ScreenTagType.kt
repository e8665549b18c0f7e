package app.session

/** How a screen tag was made: the first commit's RecordingMode (ACTIVITY_MANUAL and the other modes). */
typealias ScreenTagType = RecordingMode
