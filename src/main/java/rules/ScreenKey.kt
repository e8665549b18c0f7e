package rules

/** The screen an occlusion rule is looked up for. */
data class ScreenKey(val screenName: String)
