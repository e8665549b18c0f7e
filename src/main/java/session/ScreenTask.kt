package session

/** A pending screen report: the event and the resolver of its name. */
open class ScreenTask(@JvmField val event: Any?, @JvmField val resolver: Any?)
