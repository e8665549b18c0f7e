package app.session

import app.delegate.DelegatingHandler
import app.lifecycle.ServiceHandler

/** Starts the screen video of the handler's session once the video controller is loaded. */
class ServiceOperation(private val serviceHandler: ServiceHandler) : (Any?) -> Unit {
    override fun invoke(controller: Any?) {
        val context = serviceHandler.sessionContext ?: return
        (controller as ScreenVideoController?)?.start(context, DelegatingHandler(serviceHandler as Any?))
    }
}
