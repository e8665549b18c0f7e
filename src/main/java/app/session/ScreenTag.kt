package app.session

/** A screen name with how and by whom it was tagged. */
data class ScreenTag(
    val name: String,
    val isUserTagged: Boolean = false,
    val screenTagType: ScreenTagType = ScreenTagType.ACTIVITY_MANUAL,
    val isFragment: Boolean = false,
    val tagger: String = ""
) {
    /**
     * Prints under the short name Screen.
     */
    override fun toString(): String =
        "Screen(name=$name, isUserTagged=$isUserTagged, screenTagType=$screenTagType, " +
                "isFragment=$isFragment, tagger=$tagger)"
}
