/*
 * Optional limits on pending sessions and offline videos.
 */
package app.session

data class VerifyLimits(
    val maxPendingSessions: Int?,
    val maxOfflineVideos: Int?
) {
    /**
     * Leaves maxPendingSessions null.
     */
    constructor(maxOfflineVideos: Int?) : this(null, maxOfflineVideos)
}
