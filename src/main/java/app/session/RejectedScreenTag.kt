package app.session

/** A screen tag the timeline refused, with its reason: the first commit's RejectedState2. */
typealias RejectedScreenTag = RejectedState2
