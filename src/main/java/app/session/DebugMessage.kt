package app.session

/** The log text chosen by a code is the first commit's LogMessageCode (27: validation skipped on a foreground resume). */
typealias DebugMessage = LogMessageCode
