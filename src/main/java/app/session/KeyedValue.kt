package app.session

/** A string value wrapped as one keyed entry (built by [FileFilterFunction]'s variant 11). */
internal class KeyedValue(val value: String)
