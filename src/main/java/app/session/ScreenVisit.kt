package app.session

/** One screen of the timeline with its times (seconds), tagger, context id, gestures and occlusion: the first commit's TimelineScreenPayload. */
typealias ScreenVisit = TimelineScreenPayload
