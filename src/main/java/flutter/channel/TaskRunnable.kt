/*
 * Wraps up to four arguments in one Runnable and, when run, dispatches on an integer kind to one
 * of twelve unrelated jobs. The jobs are forwarding a method-channel error, post-processing a
 * recorded video, querying billing products through reflection, scoring a tapped view with a
 * prediction model, relaying WebView client events to Dart over Pigeon channels, delegating to
 * AFj1rSDK.c, computing a value for a thread waiting on a latch, and releasing an AudioTrack. Each
 * branch casts the four generic fields to the types its job expects, so the argument order a
 * caller passes must match the chosen kind. A mismatch fails with ClassCastException only when
 * run, not at construction. The billing and suggested-event branches run under CrashShield, and
 * the audio branch shares a counter and executor in AudioReleaseState with other releases.
 */
package flutter.channel

import android.content.Context
import android.media.AudioTrack
import android.net.http.SslError
import android.os.Handler
import android.os.Message
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.appcompat.app.p_2
import androidx.appcompat.widget.z1_2
import audio.AudioReleaseState
import billing.BillingReflection
import billing.LegacyBillingClient
import billing.ProductBillingClient
import billing.ProductType
import billing.ProxyInvocationHandler
import app.attribution.AFd1zSDK
import app.attribution.AFj1rSDK
import com.uxcam.screenaction.log.Verbose
import io.flutter.plugin.common.BasicMessageChannel as MessageChannel
import io.flutter.plugin.common.MethodChannel
import app.common.TaskCallback as VideoCallback
import app.session.AppContextHolder
import com.facebook.internal.instrument.crashshield.CrashShieldHandler as CrashShield
import app.lifecycle.ServiceHandler
import app.session.reportError
import java.io.File
import java.io.IOException
import java.lang.reflect.Proxy
import java.util.Locale
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref
import layout.ViewTreeNode
import androidx.media3.exoplayer.audio.AudioSink.AudioTrackConfig as TrackConfig
import io.flutter.plugin.common.BinaryMessenger as Messenger
import model.ModelManager
import model.ModelTask
import org.json.JSONObject
import postprocessing.VideoPostProcessor
import app.screenrecord.ScreenRecordingHelper as RecorderRef
import app.core.SdkEventLogger
import app.session.FeatureFlags
import app.session.ErrorLogMessage as LogMessage
import app.session.RecordingHelper
import recording.CallbackRunnable
import app.session.ScreenVideoController as ScreenRecorder
import recording.VideoOptions
import app.session.VideoCrashRecovery
import registrar.ProxyRegistrar
import sdk.SdkContext
import suggestedevents.PredictionHelper
import suggestedevents.PredictionStore
import suggestedevents.SuggestedEventHandler
import util.AppInfo
import webview.PigeonCallback
import webview.ReplyHandler
import webview.ResultHandler
import webview.WebViewClientApi
import webview.WebViewClientProxy

/** Runs one of several deferred tasks, selected by [kind], on up to four captured arguments. */
class TaskRunnable(val firstArg: Any?, val secondArg: Any?, val thirdArg: Any?, val fourthArg: Any?, val kind: Int) : Runnable {

    /**
     * Convenience constructor for kind 4 that swaps the last two arguments: pathId becomes
     * thirdArg and handler becomes fourthArg, which is the order the kind 4 branch reads them back
     * in.
     */
    constructor(viewData: JSONObject, buttonText: String, handler: SuggestedEventHandler, pathId: String) :
        this(viewData, buttonText, pathId, handler, 4)

    override fun run() {
        // Any kind not matched below, not only 11, falls into the AudioTrack release branch, so an
        // unknown kind fails there on the AudioTrack cast.
        when (kind) {
            0 -> {
                val forwarder = firstArg as ChannelResult
                val code = secondArg as String?
                val message = thirdArg as String?
                val details = fourthArg
                (forwarder.payload as MethodChannel.Result).error(code as String, message, details)
            }

            1 -> {
                val processor = firstArg as VideoPostProcessor
                var videoFile = secondArg as File
                val options = thirdArg as VideoOptions?
                val callback = fourthArg as VideoCallback
                try {
                    // set only when the input was remuxed, so the original can be removed afterwards
                    var originalFile: File? = null
                    // Raw H.264 input is remuxed first. The target is options.outputFile when
                    // options are given, which may itself be null. Otherwise it is video.mp4 next
                    // to the input. It stays null if the input has no parent directory.
                    if (RecordingHelper.isRawH264(videoFile)) {
                        var outputFile: File? = null
                        if (options != null) {
                            outputFile = options.outputFile as File?
                        } else {
                            val parentFile = videoFile.parentFile
                            if (parentFile != null) {
                                outputFile = File(parentFile, "video.mp4")
                            }
                        }
                        val remuxedFile = RecordingHelper.remuxToMp4(videoFile, outputFile)
                        // A null or missing remux result is turned into an IOException so that it
                        // takes the same catch path as any other failure, and onComplete is not
                        // called.
                        if (remuxedFile == null || !remuxedFile.exists()) {
                            throw IOException("Remux failed")
                        }
                        // The raw input is kept only as a reference here and deleted further down,
                        // after encryption has also succeeded.
                        originalFile = videoFile
                        videoFile = remuxedFile
                    }
                    // Encryption runs only when the options ask for it, and it replaces videoFile
                    // with the encrypted output, so later steps see the encrypted file.
                    if (options?.encrypt == true && videoFile.exists()) {
                        videoFile = VideoPostProcessor.encrypt(videoFile)
                    }
                    // Deleting the raw source happens only on full success; any earlier exception
                    // leaves it on disk, where the recovery logic in the catch block can still
                    // find it.
                    if (originalFile != null && originalFile.exists()) {
                        originalFile.delete()
                    }
                    // The callback receives the final file: the remuxed and possibly encrypted
                    // output, or the unchanged input when it was not raw H.264.
                    callback.onComplete(videoFile)
                    val details = HashMap<String, String?>()
                    // The template substitution yields the event name "[ Video Post-Processing
                    // Complete ]"; the catch block builds "[ EXCEPTION ]" the same way.
                    val event = "[ #event# ]".replace("#event#", "Video Post-Processing Complete")
                    details["site_of_error"] = "VideoPostProcessor::process()"
                    details["encrypted"] = (options?.encrypt == true).toString()
                    // Size in bytes of the file handed to the callback, which can differ from the
                    // source when remuxing or encryption took place.
                    details["final_file_size"] = videoFile.length().toString()
                    SdkEventLogger.logEvent(event, details)
                } catch (error: Exception) {
                    val details = HashMap<String, String?>()
                    val event = "[ #event# ]".replace("#event#", "EXCEPTION")
                    details["site_of_error"] = "VideoPostProcessor::process()"
                    details["reason"] = error.message
                    SdkEventLogger.logErrorEvent(event, details)
                    Verbose.debugE(LogMessage(11, error), Verbose.LogTag.SCREEN_RECORDING)
                    // The recorder is reached through the callback's recorderRef payload, so the
                    // callback must carry a ScreenRecordingHelper whose payload is the
                    // ScreenVideoController.
                    val recorder = (callback.recorderRef as RecorderRef).payload as ScreenRecorder
                    val stats = recorder.sizeTracker
                    val sourceFile = callback.sourceFile as File
                    // On failure the size of the original source file, not of any partial output,
                    // is recorded with the flag false.
                    stats.record(sourceFile.length(), false)
                    val context = AppContextHolder.context()
                    if (context != null) {
                        // Recovery state is saved only when the flag is on and the source is still
                        // raw H.264, so it can be processed again later. In every other case it is
                        // cleared. With no context, neither happens.
                        if (FeatureFlags.isFeatureEnabled("crash_safe_video") && RecordingHelper.isRawH264(sourceFile)) {
                            VideoCrashRecovery.saveRecoveryState(context, callback.sessionId, sourceFile, false, 1)
                        } else {
                            VideoCrashRecovery.clearRecoveryState(context)
                        }
                    }
                    // The error reaches the service handler only when the recorder has a callback
                    // registered; otherwise it is just logged.
                    val callbacks = recorder.callback
                    if (callbacks != null) {
                        (callbacks.target as ServiceHandler).reportError(error)
                    }
                }
            }

            2 -> {
                val client = firstArg as LegacyBillingClient
                // The listener interface is loaded by reflection. A dynamic proxy implements it,
                // so the billing library's callback lands in ProxyInvocationHandler together with
                // the completion handler.
                val listenerClass = client.listenerClass
                val completionHandler = secondArg as Runnable
                val skuType = thirdArg as ProductType
                val skuIds = fourthArg as ArrayList<*>
                // The whole query is skipped once CrashShield has flagged this class, and any
                // throwable below is reported against the class rather than rethrown.
                if (!CrashShield.isObjectCrashing(LegacyBillingClient::class.java)) {
                    try {
                        val listener = Proxy.newProxyInstance(
                            listenerClass.classLoader,
                            arrayOf(listenerClass),
                            ProxyInvocationHandler(client, completionHandler)
                        )
                        val params = client.paramsFactory.create(skuType, skuIds)
                        val clientClass = client.clientClass
                        val queryMethod = client.queryMethod
                        var billingClient: Any? = null
                        // The client instance is read under its own guard. If the instance is
                        // flagged or the read throws, billingClient stays null and the reflective
                        // call below still runs with a null receiver.
                        if (!CrashShield.isObjectCrashing(client)) {
                            try {
                                billingClient = client.client
                            } catch (t: Throwable) {
                                CrashShield.handleThrowable(t, client)
                            }
                        }
                        BillingReflection.invoke(clientClass, queryMethod, billingClient, params, listener)
                    } catch (t: Throwable) {
                        CrashShield.handleThrowable(t, LegacyBillingClient::class.java)
                    }
                }
            }

            3 -> {
                val client = firstArg as ProductBillingClient
                val listenerClass = client.listenerClass
                val completionHandler = secondArg as Runnable
                val productType = thirdArg as ProductType
                val productIds = fourthArg as ArrayList<*>
                if (!CrashShield.isObjectCrashing(ProductBillingClient::class.java)) {
                    // This works like kind 2, but the handler receives the completion handler
                    // wrapped in a one-element array.
                    try {
                        val listener = Proxy.newProxyInstance(
                            listenerClass.classLoader,
                            arrayOf(listenerClass),
                            ProxyInvocationHandler(client, arrayOf<Any?>(completionHandler))
                        )
                        val params = client.buildParams(productType, productIds)
                        // buildParams can return null, and in that case no query is issued and the
                        // completion handler is not handed to the billing library.
                        if (params != null) {
                            val clientClass = client.clientClass
                            val queryMethod = client.queryMethod
                            var billingClient: Any? = null
                            if (!CrashShield.isObjectCrashing(client)) {
                                try {
                                    billingClient = client.client
                                } catch (t: Throwable) {
                                    CrashShield.handleThrowable(t, client)
                                }
                            }
                            BillingReflection.invoke(clientClass, queryMethod, billingClient, params, listener)
                        }
                    } catch (t: Throwable) {
                        CrashShield.handleThrowable(t, ProductBillingClient::class.java)
                    }
                }
            }

            4 -> {
                val viewData = firstArg as JSONObject
                val buttonText = secondArg as String
                val handler = fourthArg as SuggestedEventHandler
                val pathId = thirdArg as String
                if (!CrashShield.isObjectCrashing(SuggestedEventHandler::class.java)) {
                    try {
                        // The inner catch swallows every Exception, so only non-Exception
                        // throwables such as Errors reach CrashShield.
                        try {
                            // The app name is lowercased with the default locale and feeds both
                            // the dense features and the text feature.
                            val appName = AppInfo.appName(SdkContext.applicationContext()).lowercase(Locale.getDefault())
                            val denseFeatures = PredictionHelper.denseFeatures(appName, viewData)
                            val textFeature = PredictionHelper.textFeature(buttonText, handler.screenName, appName)
                            // Without dense features there is nothing to score, and no prediction
                            // is stored for pathId.
                            if (denseFeatures != null) {
                                val predictions = ModelManager.predict(
                                    ModelTask.MTML_APP_EVENT_PREDICTION,
                                    arrayOf(denseFeatures),
                                    arrayOf(textFeature)
                                )
                                if (predictions != null) {
                                    // A single-row batch is submitted, so only the first
                                    // prediction is relevant.
                                    val prediction = predictions[0]
                                    // Every prediction, including "other", is recorded for pathId,
                                    // while only the rest are persisted with their button text and
                                    // features.
                                    PredictionStore.put(pathId, prediction)
                                    if (prediction != "other") {
                                        SuggestedEventHandler.handledViews
                                        PredictionHelper.savePrediction(prediction, buttonText, denseFeatures)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // prediction is best effort
                        }
                    } catch (t: Throwable) {
                        CrashShield.handleThrowable(t, SuggestedEventHandler::class.java)
                    }
                }
            }

            // The four arguments are sent in the order client, view, dontResend, resend. The
            // channel name must match the Dart side's Pigeon channel exactly, or the message is
            // not delivered to the handler there.
            5 -> {
                val args = arrayOfNulls<Any>(4)
                val client = firstArg as WebViewClientProxy
                val view = secondArg as WebView
                val dontResend = thirdArg as Message
                val resend = fourthArg as Message
                val api: WebViewClientApi = client.api
                args[0] = client
                args[1] = view
                args[2] = dontResend
                args[3] = resend
                val callback = PigeonCallback(4)
                val registrar: ProxyRegistrar = api.registrar
                val messenger = registrar.messenger as Messenger
                // The registrar's codec encodes the client and the platform objects in the
                // argument list when the message is sent.
                val codec = registrar.codec()
                MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onFormResubmission", codec,
                    null).send(listOf(*args), ReplyHandler(callback, 12))
            }

            // This has the same shape as kind 5, but it carries the SSL handler and error for the
            // SSL error channel.
            6 -> {
                val args = arrayOfNulls<Any>(4)
                val client = firstArg as WebViewClientProxy
                val view = secondArg as WebView
                val sslHandler = thirdArg as SslErrorHandler
                val sslError = fourthArg as SslError
                val api: WebViewClientApi = client.api
                args[0] = client
                args[1] = view
                args[2] = sslHandler
                args[3] = sslError
                val callback = PigeonCallback(4)
                val registrar: ProxyRegistrar = api.registrar
                val messenger = registrar.messenger as Messenger
                val codec = registrar.codec()
                MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedSslError", codec,
                    null).send(listOf(*args), ReplyHandler(callback, 13))
            }

            // This has the same shape as kind 5 for request errors, but the reply goes to
            // ResultHandler, whose argument order differs from ReplyHandler.
            7 -> {
                val args = arrayOfNulls<Any>(4)
                val client = firstArg as WebViewClientProxy
                val webView = secondArg as WebView
                val request = thirdArg as WebResourceRequest
                val error = fourthArg as WebResourceError
                val api: WebViewClientApi = client.api
                args[0] = client
                args[1] = webView
                args[2] = request
                args[3] = error
                val callback = PigeonCallback(4)
                val registrar: ProxyRegistrar = api.registrar
                val messenger = registrar.messenger as Messenger
                val codec = registrar.codec()
                MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestError",
                    codec, null).send(listOf(*args), ResultHandler(24, callback))
            }

            // This has the same shape as kind 5, carrying the request and response to the HTTP
            // error channel.
            8 -> {
                val args = arrayOfNulls<Any>(4)
                val client = firstArg as WebViewClientProxy
                val webView = secondArg as WebView
                val request = thirdArg as WebResourceRequest
                val response = fourthArg as WebResourceResponse
                val api: WebViewClientApi = client.api
                args[0] = client
                args[1] = webView
                args[2] = request
                args[3] = response
                val callback = PigeonCallback(4)
                val registrar: ProxyRegistrar = api.registrar
                val messenger = registrar.messenger as Messenger
                val codec = registrar.codec()
                MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedHttpError", codec,
                    null).send(listOf(*args), ReplyHandler(callback, 2))
            }

            // All four arguments are cast as nullable and passed straight through, with no checks
            // here.
            9 -> AFj1rSDK.c(firstArg as AFj1rSDK?, secondArg as Context?, thirdArg as Runnable?, fourthArg as AFd1zSDK?)

            10 -> {
                // The result is written into the shared ObjectRef before the latch is released. A
                // thread blocked in await therefore sees result.element set once it returns.
                val result = firstArg as Ref.ObjectRef<Any?>
                val owner = secondArg as z1_2
                val root = thirdArg as ViewTreeNode
                val latch = fourthArg as CountDownLatch
                result.element = owner.o(root)
                latch.countDown()
            }

            else -> {
                val audioTrack = firstArg as AudioTrack
                val listener = secondArg as p_2?
                val handler = thirdArg as Handler?
                val config = fourthArg as TrackConfig?
                try {
                    // The track is flushed before release. The finally block runs whether or not
                    // either call throws, so the pending count is always decremented.
                    audioTrack.flush()
                    audioTrack.release()
                } finally {
                    // A non-null listener requires a non-null handler, because the handler is
                    // dereferenced with !!. The callback is posted only while the handler's looper
                    // thread is still alive.
                    if (listener != null && handler!!.looper.thread.isAlive) {
                        handler.post(CallbackRunnable(29, listener, config))
                    }
                    // the shared release executor is shut down once the last pending release finishes
                    synchronized(AudioReleaseState.releaseLock) {
                        // The decrement happens under the shared lock. The release that brings the
                        // count to zero shuts the executor down and clears the shared reference.
                        if (--AudioReleaseState.pendingReleaseCount == 0) {
                            AudioReleaseState.releaseExecutor.shutdown()
                            AudioReleaseState.releaseExecutor = null
                        }
                    }
                }
            }
        }
    }
}
