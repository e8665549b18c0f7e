/*
 * A single-method callback, so a Kotlin lambda can serve as one.
 */
package app.session

/** Called once the screen video controller is available (null when there is none). */
fun interface VideoControllerCallback {
    fun onControllerReady(controller: ScreenVideoController?)
}
