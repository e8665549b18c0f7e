package app.session

/** The UX config repository is the config holder. */
typealias UxConfigRepository = ConfigHolder
