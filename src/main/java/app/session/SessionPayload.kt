package app.session

/** A session's timeline as JSON sections: the first commit's SerializedTimelinePayload. */
typealias SessionPayload = SerializedTimelinePayload
