package app.session

/** A command for the session the SDK runs, handled by SettingsCache.processCommand. */
enum class SessionCommand { START }
