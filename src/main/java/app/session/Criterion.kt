package app.session

/** The filter rule the parser and the filter engine take is the first commit's TrackSource. */
typealias Criterion = TrackSource
