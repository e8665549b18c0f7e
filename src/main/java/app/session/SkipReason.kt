/*
 * Lists in one enum the reasons a session start, a cancel or a screen tag can be skipped, grouped
 * by operation; nothing here orders or ranks them.
 */
package app.session

/** Why a start, a cancel or a screen tag was skipped. */
enum class SkipReason {
    // session start
    APP_IN_BACKGROUND,
    APP_KEY_KILLED,
    MANUALLY_STOPPED,
    MULTI_SESSION_DISABLED,
    SESSION_ALREADY_ACTIVE,
    SESSION_START_REJECTED,

    // cancel
    NO_ACTIVE_SESSION,
    ALREADY_CANCELLED,

    // screen tagging
    ACTIVITY_NOT_RESUMED,
    BLANK_NAME,
    CONFIGURATION_CHANGING,
    DEBOUNCED,
    DUPLICATE_ACTIVITY,
    DUPLICATE_NAME_RECENT,
    IGNORED_NAME,
    NOT_INITIALIZED,
    NO_WINDOW_FOCUS,
    SESSION_EPOCH_MISMATCH,
    SESSION_INACTIVE,
}
