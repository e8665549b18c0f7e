package app.runtime

/**
 * A merged SDK class whose [kind] selects its role (kind 3: the shared instance kept by
 * ExecutorHolder). The roles of the other kinds are written as their callers come in.
 */
class ContextInitializer(@JvmField val kind: Int)
