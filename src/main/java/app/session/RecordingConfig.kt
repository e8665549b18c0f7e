package app.session

/** Recording settings read from a verify response ("data" and "data.settings"): the first commit's VerifiedSettings. */
typealias RecordingConfig = VerifiedSettings
