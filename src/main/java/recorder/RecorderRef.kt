package recorder

/** Holds the recorder a callback belongs to. */
class RecorderRef(@JvmField val recorder: Any?)
