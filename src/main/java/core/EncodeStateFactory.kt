package core

import app.session.EntryPersister
import app.session.LogLevelProvider
import app.session.LogcatClearer

/**
 * Builds upload parameters from either an encode state or a log level provider and persister;
 * the unused slots stay null.
 */
class EncodeStateFactory {
    @JvmField var encodeState: LogcatClearer? = null
    @JvmField var logLevelProvider: LogLevelProvider? = null
    @JvmField var persister: EntryPersister? = null

    constructor(encodeState: LogcatClearer) {
        this.encodeState = encodeState
    }

    constructor(logLevelProvider: LogLevelProvider, persister: EntryPersister) {
        this.logLevelProvider = logLevelProvider
        this.persister = persister
    }
}
