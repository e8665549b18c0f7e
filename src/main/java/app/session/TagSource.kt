/*
 * Lists the four things that can ask for a screen tag, and gives the type a second name.
 */
package app.session

/** What asked for a screen tag. */
enum class TagSource {
    LIFECYCLE,
    WINDOW_FOCUS,
    FRAGMENT_RESUMED,
    SERVICE_HANDLER,
}

/** The tagging coordinator's name for the same thing. */
internal typealias CaptureSource = TagSource
