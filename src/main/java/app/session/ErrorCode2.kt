/*
 * Because SessionManager reads ordinals, inserting or reordering constants changes how failures
 * are handled.
 */
package app.session

/** Why a verification failed; SessionManager maps these by ordinal (0, 5 invalid key; 1 network; 6 precondition). */
enum class ErrorCode2 {
    INVALID_APP_KEY,
    NETWORK_ERROR,
    SERVER_ERROR,
    RATE_LIMITED,
    INVALID_RESPONSE,
    APP_DISABLED,
    PRECONDITION_FAILED,
}
