/*
 * Acts as a zero-argument factory whose result is chosen by the integer given at construction,
 * taking each value from the delegate container. The values are session timing, event-recorder
 * components, configuration, a frame slot, a stop handler or a gesture listener. The default
 * branch builds the module's occlusion Settings once, with an occlusion provider and, when Compose
 * is reported available, Compose providers created by reflection. It caches all of these on the
 * module. Component lookups that throw yield null instead of propagating.
 */
package app.session

import app.compose.ComposeRootsProviderImpl
import app.tracking.TrackerConfig
import app.radiography.RadiographyFork
import occlusion.Settings
import app.util.IndexedFactory
import com.uxcam.screenaction.log.Verbose

internal class LazyProvider(
    val delegate: ScreenActionContainer,
    val secondReason: Int
) : Function0<Any?>, tracking.ValueProvider {
    /** The event limits of the current settings. */
    override val config get() = tracking.ProviderConfig(delegate.sessionConfig)

    override fun invoke(): Any? {
        // Any value other than 0 through 6, including negatives, falls to the default branch and
        // returns an OcclusionGestureListener.
        return when (secondReason) {
            // Cases 0 and 4 return the same value.
            0 -> delegate.getLifecycleHolder().getSessionMicros()
            // Exceptions from the recorder or from resolving its lazy component become a null
            // result.
            1 -> try {
                delegate.getEventRecorder().lazyComponent.value
            } catch (e: Exception) {
                null
            }
            2 -> try {
                delegate.getEventRecorder().createComponent()
            } catch (e: Exception) {
                null
            }
            3 -> delegate.sessionConfig
            4 -> delegate.getLifecycleHolder().getSessionMicros()
            5 -> FrameSlot(delegate.uploadConfig.dataWriteFrequency)
            // The stop handler pairs the screenshot capturer with the frame slot held in the
            // delegate's lazy storage.
            6 -> {
                val screenshotCapturer = delegate.getScreenshotCapturer()
                val frameSlot = delegate.lazyStorage.value
                SessionStopHandler(screenshotCapturer, frameSlot)
            }
            else -> {
                val module = delegate.screenActionModule
                // Settings act as the cache guard: this whole block runs only while they are null,
                // so a Compose provider that failed to load stays null and is not retried once
                // settings exist.
                if (module.settings == null) {
                    if (module.occlusionProvider == null) {
                        // An existing occlusion provider is kept; only a missing one is replaced.
                        module.occlusionProvider = IndexedFactory(19)
                    }
                    val occlusionProvider = module.occlusionProvider!!
                    var pViewRootsProvider: ComposeRootsProviderImpl? = null

                    // When Compose is unavailable neither Compose provider is created; only a
                    // debug message is logged.
                    if (!TrackerConfig.composeAvailable.value) {
                        logScreenAction(
                            "ScreenActionModule Compose not available - Compose screen action tracking disabled",
                            Verbose.LogLevel.DEBUG
                        )
                    } else if (module.composeProvider == null) {
                        var composeProvider: RadiographyFork? = null
                        try {
                            // Each failure is logged at a level matching its cause and leaves
                            // composeProvider null, which is still written back to the module.
                            composeProvider = RadiographyFork::class.java.getConstructor().newInstance()
                        } catch (e: ClassNotFoundException) {
                            logScreenAction(
                                "ScreenActionModule $e RadiographyFork class not found - Compose tracking unavailable",
                                Verbose.LogLevel.WARNING
                            )
                        } catch (e: NoClassDefFoundError) {
                            logScreenAction(
                                "ScreenActionModule $e Compose classes not available - Compose tracking disabled",
                                Verbose.LogLevel.WARNING
                            )
                        } catch (e: Exception) {
                            logScreenAction(
                                "ScreenActionModule $e Failed to instantiate RadiographyFork",
                                Verbose.LogLevel.ERROR
                            )
                        }
                        module.composeProvider = composeProvider
                    }

                    // Checked independently of the Compose provider, so a roots provider is
                    // created even when the module already holds a Compose provider.
                    if (TrackerConfig.composeAvailable.value && module.rootsProvider == null) {
                        try {
                            pViewRootsProvider = ComposeRootsProviderImpl::class.java.getConstructor().newInstance()
                        } catch (e: ClassNotFoundException) {
                            logScreenAction(
                                "ScreenActionModule $e ComposeRootsProviderImpl class not found",
                                Verbose.LogLevel.WARNING
                            )
                        } catch (e: NoClassDefFoundError) {
                            logScreenAction(
                                "ScreenActionModule $e Compose classes not available for roots provider",
                                Verbose.LogLevel.WARNING
                            )
                        } catch (e: Exception) {
                            logScreenAction(
                                "ScreenActionModule $e Failed to instantiate ComposeRootsProviderImpl",
                                Verbose.LogLevel.ERROR
                            )
                        }
                        module.rootsProvider = pViewRootsProvider
                    }
                    // Settings receive only the occlusion provider; the Compose providers stay on
                    // the module.
                    module.settings = Settings(occlusionProvider)
                }
                val settings = module.settings!!
                val context = delegate.getScreenTagRegistry()
                OcclusionGestureListener(settings, context)
            }
        }
    }
}

// Writes to the default tag when verbose debug logging is on.
private fun logScreenAction(message: String, level: Verbose.LogLevel) {
    // Both flags must be on; a failure inside logging is printed rather than rethrown, so logging
    // cannot break the factory.
    if (Verbose.verboseEnabled && Verbose.debugEnabled) {
        try {
            Verbose.logInternal(message, level, Verbose.LogTag.DEFAULT)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
