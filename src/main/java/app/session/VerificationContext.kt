/*
 * Immutable bundle of environment, device, app and network data, optional session and pending
 * counts, plus a force-refresh flag.
 */
package app.session

data class VerificationContext(
    val environment: VerificationEnvironment,
    val deviceInfo: DeviceInfo,
    val appInfo: AppInfo,
    val sessionInfo: SessionInfo?,
    val networkStatus: NetworkState,
    val pendingCounts: PendingCounts?,
    val forceRefresh: Boolean
)
