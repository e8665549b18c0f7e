/*
 * Enumerates the reasons a session ends, each paired with the integer code sent with a cancel.
 */
package app.session

/**
 * Why a session ended, as sent with a cancel. The codes are stand-ins (the originals are not in
 * the tree); ScreenActionCoroutine maps a code back to its reason.
 */
enum class SessionEndReason(val code: Int) {
    UNKNOWN(0),
    API_CALL(1),
    DATA_FILTER(2),
    ALREADY_IN_BACKGROUND(3),
    TECH_FAULT(4),
}
