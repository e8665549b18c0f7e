package app.lifecycle

/**
 * The session service AppComponent.getScreenshotCapturer builds from the screenshot use case, the
 * encode state, the config repository, the screen tag manager and the gesture listener.
 */
class ServiceHandler(
    @JvmField val screenshotUseCase: Any,
    @JvmField val encodeState: Any,
    @JvmField val configRepository: Any,
    @JvmField val screenTagManager: Any,
    @JvmField val gestureListener: Any
)
