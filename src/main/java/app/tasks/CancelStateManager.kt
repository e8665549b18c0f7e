/*
 * Bundles many unrelated callbacks in one class, and the Int kind chosen by the constructor
 * decides what target holds and so which methods may be called. Each method casts target to the
 * one type it needs and throws ClassCastException on an instance of another kind. Secondary
 * constructors fix the kind and either store the given object or build one: a CountDownLatch for
 * kind 8, GroundOverlayOptions for kind 26, a FramePipelineConfig for kind 21 and a ByteSink for
 * kind 9, for example. Some constructors also register platform channel handlers or choose an
 * exporter. Apart from target, the methods share no state, and this class assigns target only in
 * its constructors.
 */
package app.tasks

import apicalls.ApiCall
import apiclient.ClientState
import apiclient.ConnectionManager
import apiclient.ConnectionOptions
import apiclient.PendingState
import apis.ApiClient
import apis.ApiDescriptor
import attributes.AttributeSet
import app.auth.SessionAuthenticator
import buffers.BufferPool
import bytes.ByteSink
import bytes.UnknownFields
import app.session.EncodingTelemetry
import app.session.FramePacket
import app.session.FramePipelineConfig
import capture.NetworkManager
import app.session.OcclusionState
import capture.SessionConfig
import app.session.SessionRepository
import app.session.ScreenTagRequest
import app.session.SkipReason
import app.recording.SessionRecorder
import android.app.Activity
import channels.DefaultCodec
import channels.MessageHandler
import io.flutter.plugin.common.MethodChannel as NamedChannel
import app.parcel2.ArgChecks
import crypto.EngineFactory
import crypto.EngineWrapper
import decoding.DecoderFactory
import enums.EnumSupport
import export.AttributeKeys
import export.ExporterSettings
import exporters.DisabledExporter
import exporters.LocalExporter
import exporters.RemoteExporter
import handlers.ChannelHandler
import holders.HandlerHolder
import com.google.android.gms.maps.model.BitmapDescriptor as OverlayImage
import mapsink.GroundOverlaySink
import androidx.media3.common.MimeTypes as MimeTypeChecks
import mediacommon.RenderedFrame
import mediasource.ImageSet
import mediasource.NodeEvent
import mediasource.PlatformMessageHandler
import androidx.media3.common.util.Util as DeviceInfo
import io.flutter.plugin.common.BinaryMessenger as PlatformMessenger
import names.EnumNames
import okhttp3.Call.Factory as CallFactory
import nodeprovider.LegacyNodeProvider
import nodeprovider.ModernNodeProvider
import nodeprovider.NodeInfoWrapper
import app.context.AppContext
import renderer.CapabilityFlags
import scheduling.ServiceHelper
import channels.ReplySender
import support.EventDispatcher
import com.google.android.gms.tasks.OnCanceledListener as CanceledListener
import com.google.android.gms.tasks.OnFailureListener as FailureListener
import com.google.android.gms.tasks.OnSuccessListener as SuccessListener
import video.FirstFrameEvent
import video.FrameListener
import video.VideoOutputRenderer
import viewcompat.ContentInfoView
import viewcompat.InsetsListener
import viewcompat.ViewCompat2
import androidx.core.view.WindowInsetsCompat
import wire.WireType

import android.content.ClipData
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.ContentInfo
import android.view.Surface
import android.view.View
import android.view.accessibility.AccessibilityEvent

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.maps.model.GroundOverlayOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import app.layout.AppBarLayout

import java.net.URI
import java.net.URISyntaxException
import java.security.NoSuchAlgorithmException
import java.util.Collections
import java.util.Objects
import java.util.concurrent.CountDownLatch
import java.util.concurrent.locks.Lock
import java.util.function.Supplier

import javax.crypto.NoSuchPaddingException

/**
 * Adapter whose role depends on [kind]: it backs platform channel handlers, ground overlay
 * settings, varint output, frame transforms and other small callbacks, all working on [target].
 */
open class CancelStateManager(kind: Int, target: Any?) : PlatformMessageHandler, EngineWrapper, DecoderFactory, FailureListener, SuccessListener<Any?>, CanceledListener, InsetsListener, MessageHandler, ContentInfoView, FrameListener, GroundOverlaySink, ClientState {
    /**
     * Set by the chosen constructor; here only toString reads it, so every other method relies on
     * the caller using an instance of the right kind.
     */
    @JvmField
    val kind: Int = kind

    /**
     * Role-specific object whose type follows from kind; the kind-14 constructor and the kind-only
     * constructor replace the value that is passed to the primary constructor.
     */
    @JvmField
    var target: Any? = target

    /** Result of [validateAccess]: allowed, or refused for [reason]. */
    data class AccessCheck(val allowed: Boolean, val reason: SkipReason?)

    /**
     * Kind 20 (target: the SessionRepository): whether a screen tag may be recorded for
     * [activity] now. The SDK must be initialized and active, the activity resumed (tracked by
     * [tracker], or focused, as the session change counts it: a paused fragment drops its
     * activity from the tracked ids), not changing configuration, and focused.
     */
    fun validateAccess(activity: Activity, request: ScreenTagRequest, tracker: SessionRecorder): AccessCheck {
        /**
         * Kind 20 only: any other target makes this cast throw.
         */
        val repository = target as SessionRepository
        /**
         * The identity hash keys both focusState and activityStack, so the same Activity object
         * always maps to the same id, whatever its equals does.
         */
        val activityId = System.identityHashCode(activity)
        /**
         * The checks run in order and the first one that fails gives the reason. A focused
         * activity (tracked focus or live window focus) is allowed even when it is missing from
         * activityStack. Only an unfocused activity is then split into not-resumed or
         * no-window-focus.
         */
        val reason = when {
            !repository.initialized.get() -> SkipReason.NOT_INITIALIZED
            !repository.sdkActive.get() -> SkipReason.SESSION_INACTIVE
            activity.isChangingConfigurations -> SkipReason.CONFIGURATION_CHANGING
            tracker.focusState[activityId] == true || activity.hasWindowFocus() -> null
            !tracker.activityStack.contains(activityId) -> SkipReason.ACTIVITY_NOT_RESUMED
            else -> SkipReason.NO_WINDOW_FOCUS
        }
        /**
         * allowed is derived from reason, so the two never disagree.
         */
        return AccessCheck(reason == null, reason)
    }

    /** The cancels owed to the backend (kind 18): the uploader's store of cancelled sessions, in the held AppContext's preferences. */
    val pendingCancels: prefs.CacheStore by lazy { prefs.CacheStore((target as app.context.AppContext).context) }

    /**
     * Kind 29: stores the SessionAuthenticator as target; the ConnectionOptions argument is not
     * kept.
     */
    constructor(
        handler: SessionAuthenticator,
        authenticator: ConnectionOptions
    ) : this(29, handler)

    /**
     * Kind 18: the AppContext becomes target, and pendingCancels builds its store from it lazily
     * on first access.
     */
    constructor(
        preferenceHelper: AppContext
    ) : this(18, preferenceHelper)

    /**
     * Kind 21: target is the config whose width and height rotateAndScaleFrame scales to;
     * telemetry is not kept.
     */
    constructor(
        config: FramePipelineConfig,
        telemetry: EncodingTelemetry
    ) : this(21, config)

    /**
     * Kind 24: keeps the SessionConfig as target.
     */
    constructor(
        sessionClock: SessionConfig
    ) : this(24, sessionClock)

    /**
     * Kind 20: the repository read by validateAccess.
     */
    constructor(
        sessionRepository: SessionRepository
    ) : this(20, sessionRepository)

    /**
     * Kind 23: keeps the OkHttp call factory as target.
     */
    constructor(
        callFactory: CallFactory
    ) : this(23, callFactory)

    /**
     * The channel argument becomes the kind and target stays null. Kind 13 binds
     * flutter/spellcheck to a ChannelHandler of kind 9, and any other value binds
     * flutter/mousecursor to one of kind 1; both handlers receive this instance.
     */
    constructor(
        binaryMessenger: PlatformMessenger, spellCheckChannel: Int) : this(spellCheckChannel, null) {
        when (spellCheckChannel) {
            13 -> {
                val handler = ChannelHandler(9, this)
                NamedChannel(binaryMessenger, "flutter/spellcheck", DefaultCodec.instance, null).setMethodCallHandler(handler)
            }

            else -> {
                val handler = ChannelHandler(1, this)
                NamedChannel(binaryMessenger, "flutter/mousecursor", DefaultCodec.instance, null).setMethodCallHandler(handler)
            }
        }
    }

    /**
     * Kind 14: puts a log exporter in target based on mode's ordinal. Ordinal 0 gives a
     * LocalExporter when the level's ordinal is in 0..10, and DisabledExporter otherwise. Ordinal
     * 1 gives a RemoteExporter unless the level's severity is 4, which keeps DisabledExporter. Any
     * other ordinal throws IllegalStateException.
     */
    constructor(
        mode: Int,
        supplier: Supplier<*>?,
        settings: ExporterSettings,
        endpoint: String?
    ) : this(14, null) {
        val level = settings.level
        val severity: Int = level.severity
        val modeIndex: Int = EnumSupport.ordinalOf(mode)
        var exporter: Any? = DisabledExporter.instance
        if (modeIndex != 0) {
            if (modeIndex != 1) {
                throw IllegalStateException("Unhandled case: " + EnumNames.nameOf(mode))
            }
            if (severity != 4) {
                // Server address and port attributes are read from endpoint; a URISyntaxException
                // gives an empty attribute set instead of failing the constructor.
                val attributes: AttributeSet = try {
                    val uri = URI(endpoint)
                    val builder = androidx.appcompat.app.p_2(8)
                    val host: String? = uri.host
                    if (host != null) {
                        builder.J(AttributeKeys.serverAddress, host)
                    }
                    var port: Int = uri.port
                    // URI.port is -1 when no port is written, so an https endpoint with only a
                    // host resolves to 443 and an http one to 80.
                    if (port == -1) {
                        // Fall back to the scheme's default port
                        val scheme: String? = uri.scheme
                        if ("https" == scheme) {
                            port = 443
                        } else if ("http" == scheme) {
                            port = 80
                        }
                    }
                    // Other schemes without a port stay at -1 and get no port attribute.
                    if (port != -1) {
                        builder.J(AttributeKeys.serverPort, port.toLong())
                    }
                    builder.F()
                } catch (e: URISyntaxException) {
                    AttributeSet.empty
                }
                // The parsed attributes are handed to the exporter once, here; later endpoint
                // changes don't reach it.
                exporter = RemoteExporter(supplier, severity, settings, attributes)
            }
            target = exporter
        } else {
            LocalExporter.logger
            when (level.ordinal) {
                in 0..10 -> exporter = LocalExporter(supplier, level)
            }
            target = exporter
        }
    }

    constructor(
        sink: ByteSink
    ) : this(9, sink)

    /**
     * Builds the target for kinds that need no outside object. Kind 7 leaves target null, and any
     * kind without its own branch gets BufferPool(9).
     */
    constructor(kind: Int) : this(kind, null) {
        when (kind) {
            7 -> {
            }

            8 -> {
                // Holds one count, so the first of onSuccess, onFailure or onCanceled releases any
                // thread waiting on the latch; later calls find it already at zero.
                target = CountDownLatch(1)
            }

            17 -> {
                // API 26 and up get ModernNodeProvider, older devices LegacyNodeProvider; both
                // receive this instance.
                if (Build.VERSION.SDK_INT >= 26) {
                    target = ModernNodeProvider(this)
                } else {
                    target = LegacyNodeProvider(this)
                }
            }

            19 -> {
                // handleSemanticsAction casts target to this holder and reads its handler.
                val networkManager = NetworkManager()
                target = HandlerHolder(networkManager, ServiceHelper(19), null)
            }

            22 -> {
                // Both fields start at 0.0; setSizeInKb later overwrites a.
                val sizes = com.uxcam.datamodel.b_2()
                sizes.a = 0.0
                sizes.b = 0.0
                target = sizes
            }

            26 -> {
                // Defaults are visible, fully opaque, anchored at the centre and not clickable;
                // the overlay setters below change these options in place.
                val options = GroundOverlayOptions()
                options.visible(true)
                options.transparency(0.0f)
                options.anchor(0.5f, 0.5f)
                options.clickable(false)
                target = options
            }

            else -> {
                target = BufferPool(9)
            }
        }
    }

    constructor(info: ContentInfo) : this(15, info)

    override fun setImage(image: OverlayImage) {
        (target as GroundOverlayOptions).image(image)
    }

    /**
     * Failure, success and cancel all count down the same latch, so a waiter learns only that the
     * task ended, not how.
     */
    override fun onFailure(exception: Exception) {
        (target as CountDownLatch).countDown()
    }

    override fun handleSemanticsAction(action: Any?, result: ReplySender) {
        // Kind 19 only.
        val holder: HandlerHolder = target as HandlerHolder
        // With no handler yet, the message gets a null reply and is otherwise ignored.
        if ((holder.handler as io.flutter.view.b_2?) == null) {
            result.reply(null)
            return
        }
        // action must be a HashMap whose type is a String; a missing or non-String type throws
        // here.
        val map: HashMap<*, *> = action as HashMap<*, *>
        val messageType: String = map["type"] as String
        val data: HashMap<*, *>? = map["data"] as HashMap<*, *>?

        when (messageType) {
            "tooltip" -> {
                // tooltip and announce need a data map, because data!! throws without one. A null
                // message is skipped but still gets the reply below.
                val message: String? = data!!["message"] as String?
                if (message != null) {
                    val handler: io.flutter.view.h_2 =
                        (holder.handler as io.flutter.view.b_2).a as io.flutter.view.h_2
                    // Below API 28 the message is added to the text of the event returned by
                    // handler.e(0, 32), and that event is passed to handler.i. On API 28 and up
                    // the tooltip sends nothing.
                    if (Build.VERSION.SDK_INT < 28) {
                        val e: AccessibilityEvent = handler.e(0, 32)
                        e.getText().add(message)
                        handler.i(e)
                    }
                }
            }

            "announce" -> {
                val ariaLiveMessage: String? = data!!["message"] as String?
                if (ariaLiveMessage != null) {
                    val bridge: io.flutter.view.b_2 = holder.handler as io.flutter.view.b_2
                    // On API 36 and up the message is still announced, after a warning is logged.
                    if (Build.VERSION.SDK_INT >= 36) {
                        Log.w(
                            "AccessibilityBridge",
                            "Using AnnounceSemanticsEvent for accessibility is deprecated on Android. Migrate to using semantic properties for a more robust and accessible user experience.\nFlutter: If you are unsure why you are seeing this bug, it might be because you are using a widget that calls this method. See https://github.com/flutter/flutter/issues/165510 for more details.\nAndroid documentation: https://developer.android.com/reference/android/view/View#announceForAccessibility(java.lang.CharSequence)"
                        )
                    }
                    (bridge.a as io.flutter.view.h_2).a.announceForAccessibility(ariaLiveMessage)
                }
            }

            "tap", "longPress", "focus" -> {
                // Node actions need an Int nodeId; without one nothing is dispatched.
                val nodeId: Int? = map["nodeId"] as Int?
                if (nodeId != null) {
                    val handler: io.flutter.view.h_2 =
                        (holder.handler as io.flutter.view.b_2).a as io.flutter.view.h_2
                    // tap maps to 1, longPress to 2 and focus to 8, and the code is passed with
                    // nodeId to handler.h.
                    val semanticsAction: Int
                    if (messageType.equals("tap")) {
                        semanticsAction = 1
                    } else if (messageType.equals("longPress")) {
                        semanticsAction = 2
                    } else {
                        semanticsAction = 8
                    }
                    handler.h(nodeId, semanticsAction)
                }
            }
        }
        // Every message, known or not, gets exactly one null reply unless a cast or data!! throws
        // first.
        result.reply(null)
    }

    /**
     * Kind 21: a frame without a bitmap is returned unchanged. Otherwise the bitmap is rotated if
     * asked, scaled to the config size, and the result is marked CAPTURED.
     */
    fun rotateAndScaleFrame(frame: FramePacket): FramePacket {
        val raw: Bitmap = frame.bitmap ?: return frame

        // 1. Rotate by 90 degrees when the frame asks for it
        var bitmap: Bitmap
        // Only rotation value 2 triggers the turn. Width and height swap, so a 1080x1920 frame
        // gets a 1920x1080 bitmap, keeping raw's config or ARGB_8888 when it has none.
        if (frame.rotation == 2) {
            val h = raw.height
            val w = raw.width
            bitmap = Bitmap.createBitmap(
                h, w,
                raw.getConfig() ?: Bitmap.Config.ARGB_8888
            )
            val matrix = Matrix()
            matrix.setRotate(90f)
            // Rotating 90 degrees about the origin maps (x, y) to (-y, x), which lies at negative
            // x. Translating by the old height h moves it to (h - y, x), inside the new h-wide
            // bitmap.
            matrix.postTranslate(h.toFloat(), 0f)

            try {
                val canvas = Canvas(bitmap)
                canvas.drawBitmap(raw, matrix, null)
            } catch (e: Exception) {
                bitmap.recycle()
                bitmap = raw
            }
        } else {
            bitmap = raw
        }

        // 2. Scale to target dimensions if needed
        val config = target as FramePipelineConfig
        val targetW = config.width
        val targetH = config.height
        // Scaling is skipped when the size already matches. On OutOfMemoryError the unscaled
        // bitmap is kept, so the output may differ from the configured size.
        val scaled: Bitmap = if (bitmap.width != targetW || bitmap.height != targetH) {
            try {
                val result = Bitmap.createScaledBitmap(bitmap, targetW, targetH, true)
                result
            } catch (e: OutOfMemoryError) {
                bitmap
            }
        } else {
            bitmap
        }

        // Clean up intermediates
        if (bitmap !== raw && bitmap !== scaled && !bitmap.isRecycled) {
            bitmap.recycle()
        }

        // 3. Rebuild the packet around the transformed bitmap
        return if (scaled !== raw) {
            app.capture.PooledBitmaps.handBack(raw, frame.returnToPool)
            frame.copy(bitmap = scaled, state = OcclusionState.CAPTURED, returnToPool = null)
        } else {
            frame.copy(bitmap = scaled, state = OcclusionState.CAPTURED)
        }
    }

    /**
     * Kind 22: stores sizeInKb / 1024.0 in field a, so 2048 gives 2.0.
     */
    fun setSizeInKb(sizeInKb: Long) {
        (target as com.uxcam.datamodel.b_2).a = sizeInKb / 1024.0
    }

    /**
     * Both node lookups return null for every id.
     */
    fun getPlatformViewNode(systemNode: Int): NodeInfoWrapper? {
        return null
    }

    fun getTextEditNode(systemNode: Int): NodeInfoWrapper? {
        return null
    }

    /**
     * Runs once per finished child. Only the call that brings pendingChildren to zero merges;
     * earlier calls just decrement and return.
     */
    fun finalizeBatchLoad() {
        val delay: CompositeLoader = target as CompositeLoader
        if (--delay.pendingChildren > 0) {
            return
        }
        // Two passes: the first sums every child's group count to size the array, and the second
        // copies the groups in child order. Children with 2 and 3 groups fill indices 0–1 and 2–4.
        var totalMipmapFrames: Int = 0
        for (loader in delay.children) {
            loader.assertPrepared()
            totalMipmapFrames += loader.trackGroups.count
        }
        val mipmapFrames = arrayOfNulls<RenderedFrame>(totalMipmapFrames)
        var idx: Int = 0
        for (loader in delay.children) {
            loader.assertPrepared()
            for (mipmapIdx in 0 until loader.trackGroups.count) {
                loader.assertPrepared()
                mipmapFrames[idx++] = loader.trackGroups.groupAt(mipmapIdx)
            }
        }
        // mergedGroups is assigned before the callback runs.
        delay.mergedGroups = ImageSet(mipmapFrames)
        delay.callback.onPrepared(delay)
    }

    /**
     * Reports every command as unhandled.
     */
    fun handleCommand(command: Int, args: Int, extras: Bundle?): Boolean {
        return false
    }

    /**
     * A null or non-image MIME type gives create(0, 0, 0, 0). AVIF needs API 34 and HEIC/HEIF need
     * API 26 to get a first argument of 4, while JPEG, WebP, BMP and PNG get 4 at any level. Any
     * other image type, or a device that is too old, falls through to 1. The level comes from the
     * media3 Util.SDK_INT value.
     */
    fun getImageSupportFlags(sampleMimeType: androidx.media3.common.Format): Int {
        val mimeType: String? = sampleMimeType.sampleMimeType
        if (mimeType != null && MimeTypeChecks.isImage(mimeType)) {
            val sdkInt: Int = DeviceInfo.SDK_INT
            when (mimeType) {
                "image/avif" -> {
                    if (sdkInt >= 34) {
                        return CapabilityFlags.create(4, 0, 0, 0)
                    }
                }

                "image/heic", "image/heif" -> {
                    if (sdkInt >= 26) {
                        return CapabilityFlags.create(4, 0, 0, 0)
                    }
                }

                "image/jpeg", "image/webp", "image/bmp", "image/png" -> {
                    return CapabilityFlags.create(4, 0, 0, 0)
                }
            }
            return CapabilityFlags.create(1, 0, 0, 0)
        }
        return CapabilityFlags.create(0, 0, 0, 0)
    }

    /**
     * Kind 9, like the varint writers; the message goes straight to the sink.
     */
    fun writeMessage(value: UnknownFields) {
        (target as ByteSink).write(value)
    }

    fun writeTag(fieldNumber: Int, fieldEncoding: WireType) {
        // The low three bits hold the wire type: field 2 with wire type value 2 gives (2 shl 3) or
        // 2 = 18, a one-byte varint.
        writeVarint32(fieldNumber shl 3 or fieldEncoding.value)
    }

    /** Writes [value] as a base-128 varint, lowest seven bits first. */
    fun writeVarint32(value: Int) {
        var value: Int = value
        val outputByteWriter: ByteSink = target as ByteSink
        // -0x80 masks every bit above the low seven. Each pass writes seven bits with the 0x80
        // continuation flag, so 300 becomes 0xAC then 0x02.
        while ((value and -0x80) != 0) {
            outputByteWriter.writeByte((value and 0x7F) or 0x80)
            // ushr shifts in zeros, so a negative int stops after five bytes; -1 gives four 0xFF
            // bytes and then 0x0F.
            value = value ushr 7
        }
        outputByteWriter.writeByte(value)
    }

    /** Writes [value] as a base-128 varint, lowest seven bits first. */
    fun writeVarint64(value: Long) {
        var value: Long = value
        val outputByteWriter: ByteSink = target as ByteSink
        // Same scheme on 64 bits. -1L takes ten bytes: nine 0xFF bytes and then 0x01.
        while ((value and 0x7FL.inv()) != 0L) {
            // toInt keeps the low 32 bits, which is enough for the seven bits taken in each pass.
            outputByteWriter.writeByte(((value.toInt() and 0x7F) or 0x80))
            value = value ushr 7
        }
        outputByteWriter.writeByte(value.toInt())
    }

    override fun setVisible(visibility: Boolean) {
        (target as GroundOverlayOptions).visible(visibility)
    }

    /**
     * Every call throws, so this state runs no API calls.
     */
    override fun execute(call: ApiCall): ApiCall {
        throw IllegalStateException("GoogleApiClient is not connected yet.")
    }

    override fun setZIndex(zIndex: Float) {
        (target as GroundOverlayOptions).zIndex(zIndex)
    }

    /**
     * Values outside [0, 1] fail in ArgChecks before the options are changed.
     */
    override fun setTransparency(transparency: Float) {
        val groundOverlayOptions: GroundOverlayOptions = target as GroundOverlayOptions
        ArgChecks.checkArgument("Transparency must be in the range [0..1]", transparency >= 0.0f && transparency <= 1.0f)
        groundOverlayOptions.transparency(transparency)
    }

    override fun setAnchor(x: Float, y: Float) {
        val groundOverlayOptions: GroundOverlayOptions = target as GroundOverlayOptions
        groundOverlayOptions.anchor(x, y)
    }

    /**
     * Under the manager's lock, replaces state with a fresh PendingState built from the manager's
     * own settings and the same lock. It begins that state, then signals stateChanged. The finally
     * block releases the lock even if begin throws.
     */
    override fun resetState() {
        val googleApiManager: ConnectionManager = target as ConnectionManager
        val reentrantLock: Lock = googleApiManager.lock
        reentrantLock.lock()
        try {
            googleApiManager.state = PendingState(
                googleApiManager, googleApiManager.clientSettings, googleApiManager.apiFlags,
                googleApiManager.availability, googleApiManager.clientBuilder, reentrantLock, googleApiManager.context
            )
            googleApiManager.state.begin()
            googleApiManager.stateChanged.signalAll()
        } finally {
            googleApiManager.lock.unlock()
        }
    }

    /**
     * Calls e() on each registered client, then replaces pendingScopes with the immutable empty
     * set.
     */
    override fun disconnectClients() {
        val manager: ConnectionManager = target as ConnectionManager
        val internalClients: Collection<ApiClient> =
            manager.clients.values as Collection<ApiClient>
        val it: Iterator<ApiClient> = internalClients.iterator()
        while (it.hasNext()) {
            val client: ApiClient = it.next()
            (client as com.google.android.gms.common.internal.a_2).e()
        }
        manager.apiClient.pendingScopes = Collections.emptySet()
    }

    override fun getSource(): Int {
        return (target as ContentInfo).source
    }

    override fun getClip(): ClipData {
        return (target as ContentInfo).clip
    }

    /**
     * Does nothing without an output surface. With one, the event is posted with the current
     * elapsedRealtime when the dispatcher has a handler, and firstFrameReported is set whether or
     * not it was posted.
     */
    override fun onFirstFrameRendered() {
        val renderer: VideoOutputRenderer = target as VideoOutputRenderer
        val surface: Surface? = renderer.outputSurface
        if (surface != null) {
            val dispatcher: EventDispatcher = renderer.eventDispatcher
            val handler: Handler? = dispatcher.handler as Handler?
            if (handler != null) {
                val elapsedRealtime = SystemClock.elapsedRealtime()
                handler.post(FirstFrameEvent(dispatcher, surface, elapsedRealtime))
            }
            renderer.firstFrameReported = true
        }
    }

    override fun onConnected(hint: Bundle?) {}

    override fun onSuccess(result: Any?) {
        (target as CountDownLatch).countDown()
    }

    /**
     * The composite loader, not the child that raised the event, is passed to the callback.
     */
    override fun onLoadRequested(event: NodeEvent) {
        val video: ChildLoader = event as ChildLoader
        val loader: CompositeLoader = target as CompositeLoader
        loader.callback.onLoadRequested(loader)
    }

    /**
     * Bounds and position exclude each other: this fails while a location is set, and setPosition
     * fails while bounds are set.
     */
    override fun setPositionFromBounds(bounds: LatLngBounds) {
        val groundOverlayOptions: GroundOverlayOptions = target as GroundOverlayOptions
        val position: LatLng? = groundOverlayOptions.location
        ArgChecks.checkState("Position has already been set using position: " + position.toString(),
            position == null)
        groundOverlayOptions.positionFromBounds(bounds)
    }

    /**
     * Brings any bearing into [0, 360): -30 gives (-30 + 360) % 360 = 330, and 725 gives (5 + 360)
     * % 360 = 5.
     */
    override fun setBearing(bearing: Float) {
        (target as GroundOverlayOptions).bearing((bearing % 360.0f + 360.0f) % 360.0f)
    }

    override fun onConnectionSuspended(cause: Int) {
    }

    override fun setClickable(clickable: Boolean) {
        (target as GroundOverlayOptions).clickable(clickable)
    }

    /**
     * width is required, since width!! throws on null. A non-null height selects the
     * width-and-height call; otherwise only the width is passed. Both paths reject negatives and
     * an earlier positionFromBounds.
     */
    override fun setPosition(location: LatLng, width: Float?, height: Float?) {
        val groundOverlayOptions: GroundOverlayOptions = target as GroundOverlayOptions
        if (height != null) {
            val widthValue: Float = width!!
            val heightValue: Float = height
            ArgChecks.checkState(
                "Position has already been set using positionFromBounds",
                groundOverlayOptions.bounds == null
            )
            ArgChecks.checkArgument("Width must be non-negative", widthValue >= 0.0f)
            ArgChecks.checkArgument("Height must be non-negative", heightValue >= 0.0f)
            groundOverlayOptions.position(location, widthValue, heightValue)
            return
        }
        val widthValue: Float = width!!
        ArgChecks.checkState(
            "Position has already been set using positionFromBounds",
            groundOverlayOptions.bounds == null
        )
        ArgChecks.checkArgument("Width must be non-negative", widthValue >= 0.0f)
        groundOverlayOptions.position(location, widthValue)
    }

    /**
     * Counts a dropped frame only while an output surface exists.
     */
    override fun onFrameDropped() {
        if ((target as VideoOutputRenderer).outputSurface != null) {
            (target as VideoOutputRenderer).updateDroppedCounts(0, 1)
        }
    }

    /**
     * Keeps the insets only when fitsSystemWindows is set, and null otherwise. On a change it
     * stores them in V, sets willNotDraw false only when m0 is non-null and the top inset is
     * positive, and requests a layout. The insets are always returned unconsumed.
     */
    override fun onApplyInsets(v: View, insetsCompat: WindowInsetsCompat): WindowInsetsCompat {
        val appBarLayout: AppBarLayout = target as AppBarLayout
        ViewCompat2.viewMap
        val resolvedInsets: WindowInsetsCompat? =
            if (appBarLayout.fitsSystemWindows) insetsCompat else null
        // Objects.equals also handles null, so receiving the same insets again causes no relayout.
        if (!Objects.equals(appBarLayout.V, resolvedInsets)) {
            appBarLayout.V = resolvedInsets
            val willNotDraw: Boolean
            if (appBarLayout.m0 != null && appBarLayout.getTopInset() > 0) {
                willNotDraw = false
            } else {
                willNotDraw = true
            }
            appBarLayout.setWillNotDraw(willNotDraw)
            appBarLayout.requestLayout()
        }
        return insetsCompat
    }

    override fun toString(): String {
        return when (kind) {
            // Only kind 15 prints the wrapped ContentInfo; other kinds use the default.
            15 -> "ContentInfoCompat{" + (target as ContentInfo) + "}"
            else -> super.toString()
        }
    }

    /**
     * Reports success without doing anything.
     */
    override fun disconnect(): Boolean {
        return true
    }

    override fun onCanceled() {
        (target as CountDownLatch).countDown()
    }

    /**
     * Delegates to the EngineFactory target with a null second argument, and its checked
     * exceptions pass through.
     */
    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    override fun getInstance(algorithm: String): Any? {
        return (target as EngineFactory).create(algorithm, null)
    }

    override fun getFlags(): Int {
        return (target as ContentInfo).flags
    }

    override fun getWrapped(): ContentInfo {
        return target as ContentInfo
    }

    override fun onApiConnectionFailed(
        result: ConnectionResult, api: ApiDescriptor, optional: Boolean) {
    }
}
