/*
 * Registers an AppInBackgroundObserver, built around the given FrameListener, on the process-wide
 * ProcessLifecycleOwner lifecycle. Because androidx lifecycle registration has to happen on the
 * main thread, a main-thread caller registers at once and gets a logged check of the lifecycle
 * state. Any other caller only posts the registration to the main looper and returns before it
 * runs. On both paths, failures are logged and then rethrown to the caller.
 */
package com.uxcam.start

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import app.session.FrameListener
import com.uxcam.screenaction.log.Verbose
import background.AppInBackgroundObserver

/**
 * Lightweight helper to register the ProcessLifecycleOwner observer.
 */
object ProcessLifecycleInitializer {
    @JvmStatic
    fun registerObserver(sessionRepository: FrameListener) {
        val callerThread = Thread.currentThread().name
        // The path is chosen by comparing loopers, not thread names, so a background thread that
        // has its own Looper still takes the posted path.
        val isMain = Looper.myLooper() == Looper.getMainLooper()
        Verbose.logDebug(
            "ProcessLifecycleInit [OBSERVER_REG] registerObserver() called from thread: $callerThread, isMainThread: $isMain",
            Verbose.LogTag.DEFAULT
        )

        Verbose.logDebug(
            "Attempting to register AppInBackgroundObserver", Verbose.LogTag.DEFAULT
        )

        if (isMain) {
            try {
                Verbose.logDebug(
                    "ProcessLifecycleInit [OBSERVER_REG] On Main thread, registering observer synchronously",
                    Verbose.LogTag.DEFAULT
                )

                // There is a single process-wide owner, and each call creates a new observer, so
                // calling this twice adds two observers to the same lifecycle.
                val processLifecycleOwner = ProcessLifecycleOwner.get()
                Verbose.logDebug(
                    "ProcessLifecycleInit [OBSERVER_REG] Got ProcessLifecycleOwner: $processLifecycleOwner",
                    Verbose.LogTag.DEFAULT
                )

                val lifecycle = processLifecycleOwner.lifecycle
                Verbose.logDebug(
                    "ProcessLifecycleInit[OBSERVER_REG] Got lifecycle: $lifecycle, current state: ${lifecycle.currentState}",
                    Verbose.LogTag.DEFAULT
                )

                val observer = AppInBackgroundObserver(sessionRepository)
                Verbose.logDebug(
                    "ProcessLifecycleInit [OBSERVER_REG] Created observer: $observer",
                    Verbose.LogTag.DEFAULT
                )

                // addObserver moves the new observer up to the lifecycle's current state, so it
                // receives the catch-up events immediately.
                lifecycle.addObserver(observer)
                Verbose.logDebug(
                    "ProcessLifecycleInit [OBSERVER_REG] ✓ Observer registered successfully (synchronous)",
                    Verbose.LogTag.DEFAULT
                )

                Verbose.logDebug(
                    "AppInBackgroundObserver registered successfully", Verbose.LogTag.DEFAULT
                )

                // Check if ProcessLifecycleOwner is in healthy state
                // Unhealthy state: INITIALIZED (no activities have started)
                val currentState = lifecycle.currentState
                // INITIALIZED means the observer has received no lifecycle events yet. The warning
                // only reports this, and the registration stays in place either way.
                if (currentState == Lifecycle.State.INITIALIZED) {
                    Verbose.logWarning(
                        """ProcessLifecycleInit[OBSERVER_REG] ⚠️ WARNING: ProcessLifecycleOwner is in INITIALIZED state!
This means activities haven't triggered lifecycle transitions yet.
ProcessLifecycleOwner will NOT detect background transitions until state >= STARTED.

Possible causes:
1. Observer registered before activities started (normal during early init)
2. Activities started before ProcessLifecycleOwner initialization (race condition)
3. ReportFragment not injected into activities

Impact: ProcessLifecycleOwner.onStop() will NOT be called when app backgrounds.
Solution: ActivityCountingBackgroundObserver should be used as primary mechanism."""
                    )
                    // The internal log is sent only when both flags are on. Its own exceptions are
                    // printed and swallowed, so they cannot reach the outer catch and be rethrown
                    // as a registration failure.
                    if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                        try {
                            Verbose.logInternal(
                                "ProcessLifecycleOwner in INITIALIZED state - may not work for background detection",
                                Verbose.LogLevel.WARNING,
                                Verbose.LogTag.DEFAULT
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    Verbose.logDebug(
                        "ProcessLifecycleInit [OBSERVER_REG] ProcessLifecycleOwner state is $currentState (healthy)",
                        Verbose.LogTag.DEFAULT
                    )
                    Verbose.logDebug(
                        "ProcessLifecycleOwner state: $currentState", Verbose.LogTag.DEFAULT
                    )
                }
            } catch (e: Exception) {
                Verbose.logError(
                    "ProcessLifecycleInit[OBSERVER_REG] ✗ Failed to register observer synchronously $e)",
                    Verbose.LogTag.DEFAULT
                )
                Verbose.logError(
                    "Failed to register AppInBackgroundObserver: ${e.message}",
                    Verbose.LogTag.DEFAULT
                )
                // Rethrowing after logging leaves a failed registration to the caller, and nothing
                // here retries it.
                throw e
            }
        } else {
            Verbose.logDebug(
                "ProcessLifecycleInit[OBSERVER_REG] Not on Main thread, posting registration to Main handler",
                Verbose.LogTag.DEFAULT
            )
            try {
                // The try covers only creating the Handler and posting. An exception thrown later
                // inside the posted lambda happens on the main thread and is neither caught nor
                // logged here, and this path also skips the state check.
                Handler(Looper.getMainLooper()).post { ProcessLifecycleOwner.get().lifecycle.addObserver(AppInBackgroundObserver(sessionRepository)) }
                // This is logged as soon as post returns, before the observer has actually been
                // added.
                Verbose.logDebug(
                    "ProcessLifecycleInit [OBSERVER_REG] Registration posted to Main handler successfully",
                    Verbose.LogTag.DEFAULT
                )
            } catch (e: Exception) {
                Verbose.logError(
                    "ProcessLifecycleInit [OBSERVER_REG] ✗ Failed to post registration to Main handler $e",
                    Verbose.LogTag.DEFAULT
                )
                Verbose.logError(
                    "Failed to post observer registration: ${e.message}",
                    Verbose.LogTag.DEFAULT
                )
                // This follows the same contract as the synchronous path: log, then rethrow.
                throw e
            }
        }
    }
}
