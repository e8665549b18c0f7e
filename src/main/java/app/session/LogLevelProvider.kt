package app.session

/** Log level provider of the SDK log pipeline (AppComponent's logger hub and timeline controller). */
class LogLevelProvider
