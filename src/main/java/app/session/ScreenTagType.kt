package app.session

/** How a screen tag was made: the first commit's [RecordingMode]. */
typealias ScreenTagType = RecordingMode
