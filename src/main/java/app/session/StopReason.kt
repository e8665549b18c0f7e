/*
 * Lists the four reasons a stop can carry into the Stopping state.
 */
package app.session

/** Why a session is being stopped (carried by the Stopping state). */
enum class StopReason {
    CANCELLED,
    BACKGROUND,
    UNKNOWN,
    MANUAL,
}
