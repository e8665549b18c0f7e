package app.session

import java.util.HashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * Creates one controller lazily on a single background thread and hands it to every caller that
 * asks.
 */
class ScreenVideoControllerProvider {

	private val controllerFactory = ServiceFactory.CONTROLLER_FACTORY
	private val executorService: ExecutorService = Executors.newSingleThreadExecutor()
	private val cachedController = AtomicReference<Any?>(null)
	private val initializing = AtomicBoolean(false)
	private val ready = AtomicBoolean(false)
	private val pendingCallbacks = mutableListOf<(Any?) -> Unit>()
	private val lock = Any()

	/**
	 * Loads the controller in the background and passes it to [callback].
	 *
	 * If the controller is already loaded, calls back immediately.
	 * If still loading, queues callback for later execution.
	 * Multiple callers can queue callbacks, all executed when controller ready.
	 * Initialization is started only once.
	 *
	 * @param callback Receives the loaded controller directly as the first parameter.
	 *                 Cast to your controller type to use it.
	 *
	 */
	fun withController(callback: (Any?) -> Unit) {
		// Decisions are made under the lock, but callbacks run outside it on this path to avoid
		// calling user code while holding it.
		var startInitialization = false
		var controller: Any? = null
		var alreadyReady = false
		synchronized(lock) {
			if (ready.get()) {
				// Already ready: use the cached controller
				controller = cachedController.get()
				alreadyReady = true
			} else {
				// Queue callback
				pendingCallbacks.add(callback)

				// Start initialization if not already started
				startInitialization = initializing.compareAndSet(false, true)
			}
		}

		// A caller that is queued and did not start loading returns here; its callback runs later
		// from the loading thread.
		if (!startInitialization) {
			// If ready, execute immediately
			if (alreadyReady) {
				// Runs on the caller's thread with the controller read under the lock.
				callback(controller)
			}
		} else {
			// Only the single caller that won the compare-and-set submits the load, so the factory
			// runs once.
			executorService.submit {
				try {
					// Create controller instance
					val controller = controllerFactory.invoke()

					synchronized(lock) {
						// Cache controller
						cachedController.set(controller)
						// Set inside the lock with the cache, so a caller that sees ready also
						// sees the controller.
						ready.set(true)

						// Execute all pending callbacks
						pendingCallbacks.forEach { cb ->
							cb(controller)
						}

						// Queued callbacks run on the executor thread while the lock is held, so a
						// callback that blocks delays every later caller.
						pendingCallbacks.clear()
					}
				} catch (e: Exception) {
					// Even if controller fails, unblock pending callbacks with null
					// so the app continues functioning (just without video capture).
					ready.set(true)
					// Here ready is set before the lock is taken, so a concurrent caller can run
					// at once with a null controller.
					synchronized(lock) {
						pendingCallbacks.forEach { cb -> cb(null) }
						pendingCallbacks.clear()
					}
				}
			}
		}
	}

	companion object {
		private val instance = AtomicReference<ScreenVideoControllerProvider?>()

		/**
		 * Sends an "Exception" event whose reason joins the method name and the exception message.
		 */
		@JvmStatic
		fun reportError(methodName: String, e: Exception) {
			val attributes: MutableMap<String, String> = HashMap()
			attributes["site_of_error"] = "ScreenVideoControllerProvider"
			attributes["reason"] = methodName + ": " + e.message
			HashUtils.report("[ #event# ]".replace("#event#", "Exception"), attributes)
		}
	}
}
