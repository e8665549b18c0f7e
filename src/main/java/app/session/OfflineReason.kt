/*
 * NETWORK_ERROR is the only reason an offline session can carry.
 */
package app.session

/** Why a session runs without a backend session. */
enum class OfflineReason {
    NETWORK_ERROR,
}
