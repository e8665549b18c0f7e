package app.session

/** The interface ConfigHolder implements; it overrides no members. */
interface ConfigProvider
