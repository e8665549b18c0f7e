/*
 * Caches the reflective Compose check behind a lazy value and offers a plain Boolean getter over
 * it.
 */
package app.tracking

/** Whether Jetpack Compose is on the class path, checked once. */
object TrackerConfig {
    @JvmStatic
    val composeAvailable: Lazy<Boolean> = lazy { ComposeReflectionLookup.AVAILABILITY_CHECK() as Boolean }

    val isComposeAvailable: Boolean
        get() = composeAvailable.value
}
