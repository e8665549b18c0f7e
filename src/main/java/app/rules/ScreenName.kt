package app.rules

/** The screen an exclusion rule is matched against. */
data class ScreenName(val name: String)
