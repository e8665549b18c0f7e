package app.session

/** The coordinator's name for a screen tag ready for dispatch. */
typealias PendingScreenTag = ScreenTagDecision
