package logging

/** Holds the log hub whose writer the debug logger writes through. */
class WriterProvider(@JvmField var view: Any?)
