/*
 * Records which primary screen and overlay screens are in view from validFromNs, with an optional
 * stable time and its session epoch.
 */
package app.session

data class ScreenContext(
    val contextId: Long,
    val primaryScreen: ScreenInfo,
    val overlayScreens: List<ScreenInfo>,
    val validFromNs: Long,
    val stableFromNs: Long?,
    val sessionEpoch: Long
) {
    // validToNs is always null; it still takes its slot in hashCode and toString
    override fun hashCode(): Int {
        var result = contextId.hashCode()
        result = 31 * result + primaryScreen.hashCode()
        result = 31 * result + overlayScreens.hashCode()
        result = 31 * result + validFromNs.hashCode()
        result = 31 * result + (stableFromNs?.hashCode() ?: 0)
        // The slot between stableFromNs and sessionEpoch hashes like a null and adds 0, so only
        // the multiply by 31 is left. Dropping this line would change every hash value.
        result = 31 * result
        result = 31 * result + sessionEpoch.hashCode()
        return result
    }

    override fun toString(): String =
        "ScreenContext(contextId=$contextId, primaryScreen=$primaryScreen, overlayScreens=$overlayScreens, " +
            "validFromNs=$validFromNs, stableFromNs=$stableFromNs, validToNs=null, sessionEpoch=$sessionEpoch)"
}
