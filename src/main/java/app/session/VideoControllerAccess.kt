/*
 * Hands RecordingHelper callers one shared ScreenVideoControllerProvider, which is created on the
 * first request.
 */
package app.session

private val videoControllerProvider by lazy { ScreenVideoControllerProvider() }

/** The shared provider of the screen video controller. */
fun RecordingHelper.Companion.getGestureTracker(): ScreenVideoControllerProvider = videoControllerProvider
