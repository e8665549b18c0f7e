/*
 * Builds a service each time it is invoked, choosing by kind: 0 assembles a SessionManager from
 * the controller's parts plus new verification, capture and context objects, and any other kind
 * builds a SessionStopGateway. The file store is cached on the AppComponent instance and reused
 * across calls.
 */
package app.session

import app.session.Endpoints
import app.context.AppContext
import app.delegate.DelegatingHandler
import app.tasks.CancelStateManager

internal class ServiceFactory2(
        private val components: SessionController2,
        private val kind: Int
) : () -> Any {
  override fun invoke(): Any {
    return when (kind) {
      0 -> {
        // Throws a NullPointerException with no message if application is null.
        val ctx = components.application!!
        val handle = components.uxConfigRepository
        val env = components.environmentProvider
        val endpoints = Endpoints.getRootUrl(true)
        val fileFactory = SessionFactory(ctx, handle, env, endpoints)
        // One SessionFactory is passed both as an argument and as the verifier's contextBuilder.
        val verifier = VerificationService(ctx, handle, env, contextBuilder = fileFactory)
        val lifecycle = components.lifecycleManager
        val capture = CaptureConfig(ctx, AppComponent.getInstance().getScreenshotCapturer(), lifecycle)
        // One AppContext backs both the DelegatingHandler and the CancelStateManager.
        val state = AppContext(ctx)

        SessionManager(
                ctx,
                verifier,
                capture,
                components.sessionState,
                handle,
                fileFactory,
                DelegatingHandler(state),
                AppComponent.getInstance().let { registry ->
                  registry.fileStore ?: DelegatingHandler(19).also { registry.fileStore = it }
                },
                components.eventBuffer,
                CancelStateManager(state),
                lifecycle,
                components.coroutineScope
        )
      }
      else -> {
        // Throws IllegalArgumentException with this message when application is null.
        val ctx =
                requireNotNull(components.application) {
                  "SessionStopGateway requires non-null context"
                }
        SessionStopGateway(ctx, components.eventBuffer, components.lifecycleManager)
      }
    }
  }
}
