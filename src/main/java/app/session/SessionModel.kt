package app.session

/** A session's recorded timeline before it is written as JSON: the first commit's TimelinePayloadModel. */
typealias SessionModel = TimelinePayloadModel
