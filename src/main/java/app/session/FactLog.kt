package app.session

/** The fact log is the fact store. */
typealias FactLog = FactStore
