/*
 * Runs one of many unrelated deferred actions through a single Runnable: the integer kind picks a
 * branch, and the three untyped slots receiver, argument and extra hold the objects that branch
 * casts back to concrete types. The constructors only fill these fields. Work happens when run()
 * is called, and each call runs the chosen branch once. Kinds 23 and 24 form a chain: kind 23
 * starts a worker shutdown and registers a new kind-24 instance that joins two promises into a
 * third. Any kind outside 0 to 25 falls through to the playback-period branch.
 */
package app.runtime

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.appcompat.widget.z1_2
import androidx.fragment.app.FragmentActivity as H_2
import androidx.fragment.app.FragmentManager as d0_2
import androidx.fragment.app.m0_2
import androidx.fragment.app.r0_2
import androidx.fragment.app.t0_2
import androidx.fragment.app.y0_2
import androidx.lifecycle.Lifecycle.State as o_2
import androidx.lifecycle.Lifecycle as p_2
import androidx.lifecycle.LifecycleRegistry as y_2
import androidx.recyclerview.widget.v_2
import app.attribution.AFa1tSDK
import app.attribution.AFd1wSDK
import app.attribution.AFi1aSDK
import app.attribution.AFj1rSDK
import com.uxcam.screenaction.log.Verbose
import comm.FileIndex
import core.ScheduleCallback
import java.lang.reflect.Proxy
import java.util.ArrayList
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import media.PeriodId
import playback.PeriodInfo
import player.PlaybackListener
import purchase.BillingClientAdapter
import purchase.ListenerHandler
import purchase.ProductType
import purchase.Reflection
import render.RenderCallback
import render.RenderResource
import render.RenderState
import render.Renderer
import render.RendererRegistry
import com.facebook.FacebookServiceException as ServiceException
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import session.EntryListener
import session.ErrorMessage
import session.FileMessage
import session.FileRecorder
import session.FragmentLookup
import session.SessionEntry
import com.google.android.datatransport.runtime.TransportContext
import transport.TransportEvent
import webview.ReplyHandler
import webview.WebViewClientImpl

/**
 * Runs one of several deferred actions, chosen by [kind], on the captured
 * [receiver], [argument] and [extra].
 */
class TaskRunnable : Runnable {

    /**
     * Selects the branch in run(). It is fixed at construction, so one instance always repeats the
     * same action.
     */
    @JvmField
    val kind: Int
    /**
     * Each of these slots is cast only inside run(). If the object's type does not match what that
     * kind's branch expects, a ClassCastException is thrown at run time rather than at
     * construction.
     */
    @JvmField
    val receiver: Any?
    @JvmField
    val argument: Any?
    @JvmField
    val extra: Any?

    constructor(
        scheduler: MapRuntime,
        context: TransportContext,
        callback: ScheduleCallback,
        event: TransportEvent
    ) {
        // This constructor always builds a kind-0 transport task. Its callback parameter is not
        // stored, so only the scheduler, context and event reach run().
        this.kind = 0
        this.receiver = scheduler
        this.argument = context
        this.extra = event
    }

    /**
     * The caller must pair kind with the types its branch casts to. For example, kind 24 needs
     * three Promise objects, and kind 12 needs a t0_2, a View and a Rect.
     */
    constructor(receiver: Any?, argument: Any?, extra: Any?, kind: Int) {
        this.kind = kind
        this.receiver = receiver
        this.argument = argument
        this.extra = extra
    }

    override fun run() {
        // Each branch reads its own objects from the three slots; no state is shared between
        // branches.
        when (kind) {
            0 -> {
                val scheduler = receiver as MapRuntime
                val context = argument as TransportContext
                // The backend name is read before the lookup so that the warning can quote it.
                val backendName = context.backendName
                val event = extra as TransportEvent
                val logger: java.util.logging.Logger = MapRuntime.LOGGER
                try {
                    // The registry is searched by name, and a null result means no backend is
                    // registered under that name.
                    val transportBackend = scheduler.tasks.find(backendName)
                    if (transportBackend == null) {
                        val message = "Transport backend '$backendName' is not registered"
                        logger.warning(message)
                        IllegalArgumentException(message)
                        // Returning here ends this run only, and the event is not persisted.
                        return
                    }
                    // The event is decorated by the backend first, and the persist task then
                    // receives the decorated copy rather than the raw event.
                    val decorated = (transportBackend as delivery.DecoratingBackend).decorate(event)
                    val guard = scheduler.cache
                    // The persist work is handed to the store's runCriticalSection instead of
                    // being written directly from this thread.
                    val task = PersistTask(scheduler, context, decorated, 0)
                    (guard as store.EventStore).runCriticalSection(task)
                } catch (e: Exception) {
                    // Any exception, including a failed cast of the backend or cache, is logged
                    // with its message and swallowed, so nothing propagates to the executing
                    // thread.
                    logger.warning("Error scheduling event " + e.message)
                }
            }
            1 -> {
                val callback = receiver as RenderCallback
                val name = argument as String
                val item = extra as render.RenderItem
                // The render state comes from the callback's holder target. Its name is set even
                // when the item has no resource.
                val state = callback.holder.target as RenderState
                val renderer: Renderer = state.renderer
                state.name = name
                val resource: RenderResource? = item.resource()
                // When the item has no resource, the registry and the dirty flag are left
                // unchanged, but refresh() is still called below.
                if (resource != null) {
                    val registry: RendererRegistry = renderer.registry
                    val id = item.id()
                    // The resource is stored under the item's id, so a later item with the same id
                    // replaces the earlier entry.
                    registry.entries.byId.put(id, resource)
                    renderer.dirty = true
                }
                renderer.refresh()
            }
            2 -> {
                val uploader = receiver as comm.SessionUploader
                val context = argument as Context
                val sessionId = extra as String
                val tag = Verbose.LogTag.SESSION_UPLOAD
                // The debug line is written only when both the verbose and the debug flags are on.
                // A logging failure is printed and does not stop the upload that follows.
                if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                    try {
                        Verbose.Companion.logInternal(
                            "[TIER-2-DirectCoroutine] Executing delayed direct upload for session $sessionId",
                            Verbose.LogLevel.DEBUG,
                            tag
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // The upload runs on whichever thread executes this task, after the optional log
                // line.
                uploader.upload(context, sessionId)
            }
            3 -> {
                val client = receiver as z1_2
                val entries = argument as ArrayList<*>
                val values = extra as Map<*, *>
                // The client's V flag is read first so that the finally block can clear it
                // whatever happens.
                val inProgress = client.V as AtomicBoolean
                try {
                    client.l(entries, values)
                    // Each entry whose shouldNotify() returns true is passed to the listener, in
                    // list order. A throw part way through skips the remaining entries and goes to
                    // the catch.
                    for (item in entries) {
                        val entry = item as SessionEntry
                        if (entry.shouldNotify()) {
                            (client.i as EntryListener).onEntry(entry)
                        }
                    }
                } catch (e: Exception) {
                    // Failures from client.l or from the listener are logged under the
                    // session-upload tag and not rethrown.
                    Verbose.debugE(ErrorMessage(7, e), Verbose.LogTag.SESSION_UPLOAD)
                } finally {
                    // The flag is reset to false on success and on failure alike.
                    inProgress.set(false)
                }
            }
            4 -> {
                val activity = receiver as H_2
                val task = argument as app.session.FragmentScreenTracker
                val fragment = extra as d0_2
                try {
                    // Nothing happens while the activity is finishing. A lifecycle below RESUMED
                    // also blocks the tagging; for example, a STARTED activity is skipped.
                    if (!activity.isFinishing) {
                        val lifecycle: p_2? = activity.lifecycle
                        if (lifecycle == null || (lifecycle as y_2).currentState.isAtLeast(o_2.RESUMED)) {
                            // A screen is tagged only when the lookup finds nothing for this
                            // fragment manager.
                            if (FragmentLookup.find(fragment) == null) {
                                val event = task.managerHelper as app.session.ManagerHelper
                                // The screen name is resolved from the activity name held by the
                                // manager helper, then passed to tagScreen.
                                app.session.ManagerHelper.tagScreen((task.screenTagRepository as app.tagging.ScreenTagRepository).resolveScreenName(event.activityName))
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Errors are logged together with the tracker task and are not rethrown.
                    app.session.HashUtils.log(task)
                    e.message
                }
            }
            5 -> {
                val recorder = receiver as FileRecorder
                val name = argument as String
                val file = extra as java.io.File
                try {
                    val index: FileIndex = recorder.index
                    // The file is registered under the given name, stamped with the current
                    // wall-clock time in milliseconds.
                    index.register(name, file, System.currentTimeMillis())
                    // Success and failure are both reported under the session-upload tag, so the
                    // outcome of each registration appears in one log stream.
                    Verbose.debugI(FileMessage(name, 1), Verbose.LogTag.SESSION_UPLOAD)
                } catch (e: Exception) {
                    Verbose.debugE(logging.FileErrorMessage(24, name, e), Verbose.LogTag.SESSION_UPLOAD)
                }
            }
            6 -> {
                val wrapperRef = receiver as Ref.ObjectRef<Any?>
                val version = argument as purchase.BillingVersion
                val context = extra as Context
                // The query is skipped when the crash shield flags the PurchaseLogger class. Any
                // throwable raised inside is handed to the shield instead of propagating.
                if (!CrashShieldHandler.isObjectCrashing(purchase.PurchaseLogger::class.java)) {
                    try {
                        (wrapperRef.element as purchase.BillingQuery).query(
                            ProductType.SUBS,
                            purchase.LoggingTask(version, context, 1)
                        )
                    } catch (e: Throwable) {
                        CrashShieldHandler.handleThrowable(e, purchase.PurchaseLogger::class.java)
                    }
                }
            }
            7 -> {
                val billingClient = receiver as purchase.LegacyBillingClient
                val listenerClass = billingClient.listenerClass
                val productType = argument as ProductType
                val completionHandler = extra as Runnable
                // The task returns early when the LegacyBillingClient class is flagged. The
                // listener class read above is then unused.
                if (CrashShieldHandler.isObjectCrashing(purchase.LegacyBillingClient::class.java)) return
                try {
                    // A dynamic proxy implements the listener interface. Every call on it goes to
                    // the handler, which holds the client, the product type and the completion
                    // runnable.
                    val listener: Any? = Proxy.newProxyInstance(
                        listenerClass.classLoader,
                        arrayOf(listenerClass),
                        purchase.LegacyListenerHandler(billingClient, productType, completionHandler)
                    )
                    val clientClass = billingClient.clientClass
                    val queryMethod = billingClient.queryMethod
                    // The client stays null when the instance is flagged or its getter throws, and
                    // the reflective query below is still attempted with that null.
                    var client: Any? = null
                    if (!CrashShieldHandler.isObjectCrashing(billingClient)) {
                        try {
                            client = billingClient.client
                        } catch (e: Throwable) {
                            CrashShieldHandler.handleThrowable(e, billingClient)
                        }
                    }
                    // The query method is invoked reflectively with the product type's value and
                    // the proxy listener as arguments.
                    Reflection.invoke(clientClass, queryMethod, client, productType.value, listener)
                } catch (e: Throwable) {
                    // A throwable from proxy creation or from the reflective call is reported
                    // against the LegacyBillingClient class.
                    CrashShieldHandler.handleThrowable(e, purchase.LegacyBillingClient::class.java)
                }
            }
            8 -> {
                val adapter = receiver as BillingClientAdapter
                val listenerClass = adapter.listenerClass
                val productType = argument as ProductType
                val completionHandler = extra as Runnable
                // This branch follows the same pattern as kind 7. The difference is that the
                // handler receives the product type and completion runnable as an argument array,
                // and the query takes a built parameters object instead of the raw type value.
                if (CrashShieldHandler.isObjectCrashing(BillingClientAdapter::class.java)) return
                try {
                    val listener: Any? = Proxy.newProxyInstance(
                        listenerClass.classLoader,
                        arrayOf(listenerClass),
                        ListenerHandler(
                            adapter,
                            arrayOf<Any?>(productType, completionHandler)
                        )
                    )
                    val clientClass = adapter.clientClass
                    val queryMethod = adapter.queryMethod
                    var client: Any? = null
                    if (!CrashShieldHandler.isObjectCrashing(adapter)) {
                        try {
                            client = adapter.client
                        } catch (e: Throwable) {
                            CrashShieldHandler.handleThrowable(e, adapter)
                        }
                    }
                    val builderClass = adapter.builderClass
                    // The parameters object is built reflectively in three steps: a static
                    // newBuilder call (null receiver), then setType with the product type's value,
                    // then build. If any step throws or the adapter is flagged, params stays null
                    // and the query is still invoked.
                    var params: Any? = null
                    if (!CrashShieldHandler.isObjectCrashing(adapter)) {
                        try {
                            val builder = Reflection.invoke(adapter.paramsClass, adapter.newBuilderMethod, null)
                            val typedBuilder = Reflection.invoke(builderClass, adapter.setTypeMethod, builder, productType.value)
                            params = Reflection.invoke(builderClass, adapter.buildMethod, typedBuilder)
                        } catch (e: Throwable) {
                            CrashShieldHandler.handleThrowable(e, adapter)
                        }
                    }
                    // The client, the parameters object and the proxy listener are passed to the
                    // reflective query in that order.
                    Reflection.invoke(clientClass, queryMethod, client, params, listener)
                } catch (e: Throwable) {
                    // Outer failures are reported against the adapter class rather than the
                    // instance.
                    CrashShieldHandler.handleThrowable(e, BillingClientAdapter::class.java)
                }
            }
            9 -> {
                val viewGroup = receiver as ViewGroup
                val gestureData = argument as gesture.GestureData
                val onResult = extra as Function1<*, *>
                // Hit testing is delegated to HitTester, which receives the group, the gesture
                // data and the result callback as given.
                hittest.HitTester.findTarget(viewGroup, gestureData, onResult)
            }
            10 -> {
                val container = receiver as ViewGroup
                val view = argument as View
                val effect = extra as androidx.fragment.app.d_2
                // The container ends the view's transition before the effect is passed along its
                // c.a chain, so that call sees the view already released.
                container.endViewTransition(view)
                effect.c.a.c(effect)
            }
            11 -> {
                val enteringState = receiver as y0_2
                val exitingState = argument as y0_2
                val transitionInfo = extra as androidx.fragment.app.l_2
                val inFragment: androidx.fragment.app.Fragment = enteringState.c
                val outFragment: androidx.fragment.app.Fragment = exitingState.c
                val isPop = transitionInfo.o
                val sharedElements = transitionInfo.n
                val impl: r0_2? = m0_2.a

                // isPop selects the exiting fragment; otherwise the entering fragment is used.
                if (isPop) {
                    outFragment.javaClass
                } else {
                    inFragment.javaClass
                }
            }
            12 -> {
                val impl = receiver as t0_2
                val view = argument as View
                val epicenter = extra as Rect
                // The static g is called with the view and the epicenter rectangle.
                t0_2.g(view, epicenter)
            }
            13 -> {
                // forwards the client certificate request over the message channel
                val clientImpl = receiver as WebViewClientImpl
                val view = argument as WebView
                val request = extra as ClientCertRequest
                val api = clientImpl.api
                // The channel arguments are sent as an ordered list of client, view and request.
                val args = arrayOf<Any?>(clientImpl, view, request)
                // The reply handler wraps a fresh result callback, and the two numbers are passed
                // through unchanged.
                val reply = ReplyHandler(webview.ResultCallback(4), 6)
                val registrar = api.registrar
                val messenger = registrar.messenger as channel.Messenger
                val codec = registrar.codec()
                // A new message channel is created for each call, on the registrar's messenger and
                // codec, under a fixed channel name.
                comm.MessageChannel(
                    messenger,
                    "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest",
                    codec,
                    null
                ).send(
                    listOf(*args),
                    reply
                )
            }
            14 -> {
                // forwards the loading request over the message channel
                val clientImpl = receiver as WebViewClientImpl
                val view = argument as WebView
                val request = extra as WebResourceRequest
                val api = clientImpl.api
                val args = arrayOf<Any?>(clientImpl, view, request)
                // This follows the same pattern as kind 13, differing only in the request type,
                // the reply handler's second number and the channel name.
                val reply = ReplyHandler(webview.ResultCallback(4), 7)
                val registrar = api.registrar
                val messenger = registrar.messenger as channel.Messenger
                val codec = registrar.codec()
                val messageChannel = comm.MessageChannel(
                    messenger,
                    "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading",
                    codec,
                    null
                )
                messageChannel.send(listOf(*args), reply)
            }
            15 -> {
                val loadTask = receiver as emoji.FontLoadTask
                val callback = argument as loading.LoadCallback
                val executor = extra as ThreadPoolExecutor
                try {
                    // The font configuration is created from the load task's context. A null
                    // result is turned into an exception so that it takes the same failure path as
                    // any other error.
                    val config: v_2? = fontconfig.FontConfigs.create(loadTask.context)
                    if (config == null) {
                        throw RuntimeException("EmojiCompat font provider not available on this device.")
                    }
                    val loader = config.b as fontload.FontLoader
                    // The executor is assigned while holding the loader's lock, so another thread
                    // that takes the same lock will see the new executor.
                    synchronized(loader.lock) { loader.executor = executor }
                    (config.b as fontload.MetadataLoader).load(fontload.LoaderCallback(callback, executor))
                } catch (e: Throwable) {
                    // On any failure the callback is told, and the executor is shut down. On
                    // success the executor stays running for the loader callback.
                    callback.onFailed(e)
                    executor.shutdown()
                }
            }
            16 -> {
                // The work is delegated to static helpers on the receiver's class, passing the
                // three slots in order.
                AFa1tSDK.g(
                    receiver as AFa1tSDK,
                    argument as Context,
                    extra as Intent
                )
            }
            17 -> {
                AFd1wSDK.a(
                    receiver as AFd1wSDK,
                    argument as Throwable,
                    extra as String
                )
            }
            18 -> {
                AFj1rSDK.e(
                    receiver as AFj1rSDK,
                    argument as AFi1aSDK,
                    extra as Runnable
                )
            }
            19 -> {
                val handler = receiver as sdk.login.CustomTabLoginMethodHandler
                val request = argument as sdk.login.LoginClient.Request
                val values = extra as Bundle
                try {
                    // m and v both receive the values bundle and the request. An exception from
                    // either makes v run again with a null bundle and the exception.
                    handler.m(values, request)
                    handler.v(request, values, null)
                } catch (e: com.facebook.FacebookException) {
                    handler.v(request, null, e)
                }
            }
            20 -> {
                val handler = receiver as sdk.login.NativeAppLoginMethodHandler
                val request = argument as sdk.login.LoginClient.Request
                val bundle = extra as Bundle

                try {
                    // m runs before u, so an exception thrown by m means u is never called.
                    handler.m(bundle, request)
                    handler.u(bundle, request)
                } catch (e: ServiceException) {
                    // A service exception forwards its request error type, message and numeric
                    // code (as a string) to t.
                    val requestError: com.facebook.FacebookRequestError = e.requestError
                    handler.t(request, requestError.errorType, requestError.errorMessage, requestError.errorCode.toString())
                } catch (e: com.facebook.FacebookException) {
                    // Other exceptions forward only their message, with null type and code.
                    handler.t(request, null, e.message, null)
                }
            }
            21 -> {
                val service = receiver as com.google.firebase.messaging.g_2
                val intent = argument as Intent
                val completion = extra as tasks.CompletionSource
                try {
                    // The completion result is set to null in finally, so the waiting task
                    // completes even if handleIntent throws. The exception still propagates after
                    // that.
                    service.handleIntent(intent)
                } finally {
                    completion.setResult(null)
                }
            }
            22 -> {
                com.onesignal.core.internal.application.impl.a_2.b(
                    receiver as com.onesignal.core.internal.application.impl.a_2,
                    argument as Runnable,
                    extra as com.onesignal.core.internal.application.impl.a_2
                )
            }
            23 -> {
                val host = receiver as db.ServiceHost
                val first = argument as future.Promise
                val result = extra as future.Promise
                // The host is marked inactive before the worker shutdown begins.
                host.active = false
                val shutdownFuture = host.worker.shutdown()
                // When the shutdown future finishes, a kind-24 task joins the first promise and
                // the shutdown future into the result promise.
                shutdownFuture.onDone(TaskRunnable(first, shutdownFuture, result, 24))
            }
            24 -> {
                val first = receiver as future.Promise
                val second = argument as future.Promise
                val result = extra as future.Promise

                // The result succeeds only when both inputs succeed. For example, if the first
                // promise succeeded but shutdown failed, fail(null) is called.
                if (first.isSuccess() && second.isSuccess()) {
                    result.succeed()
                } else {
                    result.fail(null)
                }
            }
            25 -> {
                val resultRef = receiver as Ref.ObjectRef<Any?>
                val client = argument as z1_2
                val latch = extra as java.util.concurrent.CountDownLatch
                // The value of client.p() is stored before the latch counts down, so a thread
                // waiting on the latch reads the stored element. If p() throws, the count-down is
                // not reached.
                resultRef.element = client.p()
                latch.countDown()
            }
            else -> {
                // This branch handles every kind not listed above and refreshes the playback
                // tracker from the source's current periods.
                val listener = receiver as PlaybackListener
                val source = argument as collect.PeriodSource
                val periodId = extra as PeriodId

                val playbackCore = listener.core

                val periods = source.periods()

                val tracker: com.google.crypto.tink.internal.p_2 = playbackCore.tracker
                val control = playbackCore.control

                // The tracker's c is replaced by a snapshot of the periods on every run.
                tracker.c = collect.PeriodSnapshot.from(periods)
                // With a non-empty list, f becomes the first period and g the given id. An empty
                // list leaves f and g as they were.
                if (!periods.isEmpty()) {
                    tracker.f = periods.get(0) as PeriodId
                    tracker.g = periodId
                }

                // e is computed only while it is null, from the control, the snapshot, f and b.
                // Once set, later runs keep it.
                if (tracker.e as PeriodId? == null) {
                    tracker.e = com.google.crypto.tink.internal.p_2.h(
                        control,
                        tracker.c as collect.PeriodSnapshot?,
                        tracker.f as PeriodId?,
                        tracker.b as PeriodInfo?
                    )
                }

                // The branch ends by passing the engine's current snapshot to the tracker's u.
                tracker.u((control as player.PlaybackEngine).snapshot())
            }
        }
    }
}
