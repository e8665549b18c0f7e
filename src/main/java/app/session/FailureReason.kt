/*
 * SERVICE_START_TIMEOUT (ordinal 6) allows a restart, USER_OPTED_OUT (ordinal 5) does not, and
 * ordinals 7 and 8 are in neither list.
 */
package app.session

/**
 * Why the lifecycle entered Failed. AnalyticsSession matches the ordinals: 0, 3, 4 and 6 let the
 * next foreground start again, 1, 2 and 5 do not; keep the order.
 */
enum class FailureReason {
    VERIFICATION_FAILED,
    INVALID_APP_KEY,
    PRECONDITION_FAILED,
    NETWORK_ERROR,
    INTERNAL_ERROR,
    USER_OPTED_OUT,
    SERVICE_START_TIMEOUT,
    UNKNOWN,
    INVALID_CONFIGURATION,
}
