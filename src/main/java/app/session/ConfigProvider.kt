package app.session

/** What ConfigHolder is known as where only the config source matters. */
interface ConfigProvider
