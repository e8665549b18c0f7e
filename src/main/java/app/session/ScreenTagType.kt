package app.session

/** How a screen tag was made. */
enum class ScreenTagType {
    ACTIVITY_MANUAL
}
