/*
 * instance starts null until something assigns it; the volatile paused flag lets other threads see
 * a change.
 */
package sdk

/** The SDK's current state; its settings say whether recording is paused. */
class SdkState {
    @JvmField val settings = Settings()

    class Settings {
        @JvmField @Volatile var paused: Boolean = false
    }

    companion object {
        @JvmField @Volatile var instance: SdkState? = null
    }
}
