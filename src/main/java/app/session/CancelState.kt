/*
 * Ordinals follow declaration order, IDLE 0 through FAILED 3.
 */
package app.session

/** Per-session cancel progress kept in SessionCancelEntry. */
enum class CancelState {
    IDLE,
    CANCELLING,
    CANCELLED,
    FAILED,
}
