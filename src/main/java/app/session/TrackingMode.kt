/*
 * Lists the three ways a screen can be tagged.
 */
package app.session

/** How a screen got its tag: automatically from the activity or fragment, or by the app. */
enum class TrackingMode {
    AUTO,
    AUTO_FRAGMENT,
    MANUAL,
}
