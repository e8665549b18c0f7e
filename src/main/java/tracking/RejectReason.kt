/*
 * Four reasons a screen tag can be refused.
 */
package tracking

/** Why a screen tag was not accepted. */
enum class RejectReason {
    BLANK_NAME,
    TIMELINE_REJECTED,
    DUPLICATE_ACTIVITY,
    DUPLICATE_NAME_RECENT
}
