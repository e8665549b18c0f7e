package sdk

/** A provider handed to the debug logger (context and line-formatter sources). */
interface ValueProvider
