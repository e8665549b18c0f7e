package callbacks

/** The callbacks a screen recorder reports to; failureHandler is handed its failures. */
class RecordingCallbacks(@JvmField val failureHandler: Any?)
