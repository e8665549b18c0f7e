/*
 * Bundles many unrelated small services in one class: each constructor sets an integer kind and
 * fills the two untyped slots first and second, and each method casts those slots to the types it
 * needs. A method therefore only works on an instance built by the constructor that stored those
 * types. The largest group keeps upload sessions in a concurrent map in first and persists them
 * through the store in second; findSession falls back from that map to the manifest on disk and
 * caches what it restores. Other groups forward calls over a map binder delegate, guard registries
 * and work-token maps, create media codecs, decode hex text and merge window insets. Others relay
 * platform-channel, flow, referrer and logging callbacks. Static helpers in the companion object
 * are shared by the session methods and the hex decoder.
 */
package app.core

import android.content.Context
import android.content.res.XmlResourceParser
import android.graphics.Rect
import android.media.MediaCodec
import android.media.MediaCrypto
import android.media.MediaFormat
import android.os.HandlerThread
import android.os.RemoteException
import android.os.Trace
import android.text.Editable
import android.text.Selection
import android.util.Log
import android.util.SparseArray
import android.util.Xml
import android.view.KeyEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.z1_2
import app.capture.PooledBitmaps
import androidx.viewpager.widget.ViewPager
import androidx.work.impl.WorkDatabase_Impl
import com.facebook.internal.InstallReferrerUtil as ReferrerStore
import callbacks.TypefaceCallback
import capture.FramePipeline
import io.flutter.plugin.common.MethodChannel as CallChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler as CallHandler
import io.flutter.plugin.common.MethodCall as CallRequest
import io.flutter.plugin.common.MethodChannel.Result as CallResult
import channels.DefaultCodec
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.BasicMessageChannel
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.crypto.tink.internal.m_2
import com.google.crypto.tink.internal.n_2
import com.google.crypto.tink.internal.o_2
import com.google.crypto.tink.internal.p_2
import com.uxcam.screenaction.log.Verbose
import common.Extras
import androidx.core.view.OnApplyWindowInsetsListener as InsetsListener
import androidx.core.view.WindowInsetsCompat as InsetsSnapshot
import androidx.core.view.ViewCompat as ViewInsetsHelper
import concurrent.CallbackExecutor
import conditions.Condition
import connection.StreamCodec
import constraints.ConstraintEntry
import constraints.ConstraintGroup
import constraints.CustomAttributes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CoroutineScope
import crypto.WrapperEntry
import io.flutter.plugin.common.BinaryMessenger as Messenger
import io.flutter.plugin.common.BinaryMessenger.BinaryReply as ReplyCallback
import emoji.GlyphChecker
import emoji.GlyphMetadata
import emoji.GlyphSpan
import emoji.PaintGlyphChecker
import encoding.Encoding
import endpoints.Endpoints
import entries.EntriesBuilder
import com.facebook.FacebookSdk as SdkContext
import events.TextLog
import exchange.BodySink
import exchange.BodySource
import androidx.media3.extractor.TrackOutput as SampleOutput
import androidx.media3.extractor.SeekMap as SeekIndex
import androidx.media3.extractor.ExtractorOutput as TrackRegistry
import files.FileLog
import kotlinx.coroutines.flow.FlowCollector
import flow.ForwardingCollector
import kotlinx.coroutines.flow.Flow
import fonts.FailureCallback
import fonts.FontResult
import format.Format
import handlers.CallHandlerAdapter
import keyboard.KeyEventResponder
import keyboard.KeyboardStateTracker
import keysets.KeysetPrimitive
import limits.Limits
import logging.WriterProvider
import mapping.Mapper
import maps.ParcelCodec
import maps.TileOverlayDelegate
import maps.TileOverlayProxy
import mapsdelegate.MapDelegate
import mapsdelegate.ProjectionDelegate
import mapsdelegate.UiSettingsDelegate
import com.google.android.gms.maps.model.RuntimeRemoteException as RemoteCallException
import mapsmodel.TileOverlayHandle
import media.AsyncCodecAdapter
import app.codec.CodecAdapterFactory
import media.CodecCallbackHandler
import app.codec.CodecInfo
import media.LogLineFormatter
import media.ThreadSupplier
import messaging.MessageDispatcher
import network.Service
import network.ServiceBuilder
import options.Options
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParserException
import app.session.Endpoints as SdkPaths
import pipeline.Pipeline
import pipeline.PipelineBuilder
import androidx.media3.common.util.Util as Device
import playback.LoaderTask
import playback.ProgressiveLoader
import io.flutter.plugin.common.MethodChannel.Result as ResultHandler
import com.google.android.gms.common.internal.Preconditions as Checks
import reader.Reader
import registry.Defaults
import registry.Entries
import com.facebook.internal.instrument.crashshield.CrashShieldHandler as ExceptionGuard
import schema.Schema
import app.session.Criterion
import app.session.SessionContext as EvaluationContext
import sdk.EvaluationResult
import sdk.EventReporter
import sdk.ExceptionLog
import sdk.FileKindFilter
import app.session.FramePacket as FrameCapture
import app.session.SessionCallback as FrameStage
import com.uxcam.screenaction.log.Verbose.LogLevel
import sdk.LogWriter
import sdk.SdkState
import sdk.SessionFolderFilter
import app.session.SessionRepository
import sdk.SessionStatusLog
import app.session.EntryPersister as SessionStore
import app.session.EncodingTelemetry as Telemetry
import app.session.SessionSummary as UploadManifest
import app.session.RecordingSession as UploadSession
import sdk.ValueProvider
import settings.SettingsHandle
import source.SampleTrackOutput
import stream.DataSink
import stream.DataSource
import stream.Duplex
import transform.MappingCollector
import transport.Transfer
import app.session.AppContextHolder as SdkUtils
import androidx.work.impl.StartStopToken as WorkToken
import androidx.work.impl.model.WorkGenerationalId as WorkId
import wrappers.DelegateWrapper
import writer.Writer
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock

/**
 * Each override casts first or second to the type that one particular constructor stores, so
 * calling it on an instance built by another constructor fails with a cast error.
 */
class ComponentHolder : CodecAdapterFactory, TrackRegistry, CallHandler, BasicMessageChannel.Reply<Any?>, FrameStage, Flow<Any?>,
    InsetsListener, ServiceBuilder, InstallReferrerStateListener, Duplex {

    // Selects which behaviour an instance provides; set by each constructor
    @JvmField
    val kind: Int

    /**
     * Primary slot, whose type depends on kind, for example the session map for kind 17, the map
     * delegate for kind 2 or the lock object for kind 27; every reader casts it without checking
     * kind.
     */
    @JvmField
    var first: Any? = null

    /**
     * Secondary slot, also typed by kind; getUiSettings and putAttribute fill it lazily when it is
     * null, and most other methods only read it.
     */
    @JvmField
    var second: Any? = null

    /**
     * Sets only kind; first and second stay null, so any method that casts them fails until they
     * are assigned directly.
     */
    constructor(marker: Char, kind: Int) {
        this.kind = kind
    }

    /**
     * Does nothing unless both ids are non-null and the name is non-empty. Otherwise it creates
     * the folder if needed and takes the cached or stored session, or a new one. It renames the
     * session, points it at the folder, clears the filtered files there, resets the retry count,
     * attempt time and last error, clears the stored upload result and saves. Any exception is
     * logged under the session-upload tag and not rethrown, so steps already taken, such as a
     * created folder or changed fields, stay as they are.
     */
    fun saveSession(sessionId: String?, sessionName: String?, directory: File?) {
        val repository = second as SessionStore
        if (sessionId != null && sessionName != null && sessionName.isNotEmpty()) {
            try {
                if (!directory!!.exists()) {
                    directory.mkdirs()
                }
                val session = getOrCreateSession(sessionId)
                session.text = sessionName
                session.setSourceFile(directory)
                deleteFilesIn(session.sourceFile)
                session.retryCount = 0
                session.lastAttemptAt = 0L
                session.lastError = null
                repository.saveUploadResult(sessionId, null)
                repository.save(session)
                Verbose.debugD(TextLog(sessionName, 27), Verbose.LogTag.SESSION_UPLOAD)
            } catch (exception: Exception) {
                Verbose.debugE(ExceptionLog(24, exception), Verbose.LogTag.SESSION_UPLOAD)
            }
        }
    }

    /**
     * Sends the options as transaction 13 on the delegate and turns the returned binder into an
     * overlay handle. A null binder yields null. An in-process delegate found by
     * queryLocalInterface is used directly; otherwise the binder is wrapped in a proxy under the
     * same descriptor. The reply parcel is recycled only after the binder has been read from it,
     * and a RemoteException is rethrown unchecked as RemoteCallException.
     */
    fun addTileOverlay(options: TileOverlayOptions): TileOverlayHandle? {
        try {
            val delegate = first as MapDelegate
            val data = delegate.obtainParcel()
            ParcelCodec.writeParcelable(data, options)
            val reply = delegate.transact(data, 13)
            val binder = reply.readStrongBinder()
            val overlay: TileOverlayDelegate?
            if (binder == null) {
                overlay = null
            } else {
                val local = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.ITileOverlayDelegate")
                overlay = if (local is TileOverlayDelegate) {
                    local
                } else {
                    TileOverlayProxy(binder, "com.google.android.gms.maps.model.internal.ITileOverlayDelegate", 4)
                }
            }
            reply.recycle()
            if (overlay != null) {
                return TileOverlayHandle(overlay)
            }
            return null
        } catch (e: RemoteException) {
            throw RemoteCallException(e)
        }
    }

    /**
     * Serializes the bin breakpoints from first and the counts from second as {"bin": [...],
     * "data": [...]}. With breakpoints [10, 20], counts has three entries, so a fresh instance
     * gives {"bin":[10,20],"data":[0,0,0]}. A JSONException while adding either array is only
     * printed, and the object is returned with whatever was added.
     */
    fun toJson(): JSONObject {
        val json = JSONObject()
        val binsArray = JSONArray()
        val bins = first as IntArray
        for (bin in bins) {
            binsArray.put(bin)
        }
        val dataArray = JSONArray()
        val data = second as IntArray
        for (index in data.indices) {
            dataArray.put(data[index])
        }
        try {
            json.put("bin", binsArray)
            json.put("data", dataArray)
        } catch (exception: JSONException) {
            exception.printStackTrace()
        }
        return json
    }


    /**
     * Sends the message in first with the attribute map in second at a level chosen by type: 1
     * info, 2 warning, 3 debug, 4 error; any other value sends nothing.
     */
    fun flushByType(type: Int) {
        if (type == 2) {
            EventReporter.sendWarning(first as String, second as HashMap<String, Any>)
            return
        }
        if (type == 4) {
            EventReporter.sendError(first as String, second as HashMap<String, Any>)
            return
        }
        if (type == 1) {
            EventReporter.sendInfo(first as String, second as HashMap<String, Any>)
            return
        }
        if (type == 3) {
            EventReporter.sendDebug(first as String, second as HashMap<String, Any>)
        }
    }

    /**
     * Issues transaction 1 with an empty request and reads a CameraPosition through its CREATOR.
     * The result can be null, and the reply is recycled before returning.
     */
    fun getCameraPosition(): CameraPosition? {
        try {
            val delegate = first as MapDelegate
            val parcel = delegate.transact(delegate.obtainParcel(), 1)
            val out = ParcelCodec.readParcelable(parcel, CameraPosition.CREATOR) as CameraPosition?
            parcel.recycle()
            return out
        } catch (e: RemoteException) {
            throw RemoteCallException(e)
        }
    }

    /**
     * Fetches the UI settings delegate with transaction 25 only while second is null, then caches
     * the handle there, so later calls skip the binder round trip. A null binder still produces a
     * handle, wrapping a null delegate. Second must be null or a SettingsHandle, which holds for
     * the map-delegate constructor.
     */
    fun getUiSettings(): SettingsHandle {
        try {
            if (second as SettingsHandle? == null) {
                val delegate = first as MapDelegate
                val parcel = delegate.transact(delegate.obtainParcel(), 25)
                val iBinder = parcel.readStrongBinder()
                val settingsDelegate = if (iBinder == null) null
                else iBinder.queryLocalInterface("com.google.android.gms.maps.internal.IUiSettingsDelegate") as? UiSettingsDelegate
                    ?: UiSettingsDelegate(iBinder, "com.google.android.gms.maps.internal.IUiSettingsDelegate", 4)
                parcel.recycle()
                second = SettingsHandle(1, settingsDelegate)
            }
            return second as SettingsHandle
        } catch (e: RemoteException) {
            throw RemoteCallException(e)
        }
    }

    /**
     * Registers the wrapper under its input class in the map in second. A null wrapper throws
     * NullPointerException. Registering again for the same class is a no-op when the two objects
     * are equal and throws GeneralSecurityException otherwise, so the first registered object
     * stays in place.
     */
    @Throws(GeneralSecurityException::class)
    fun registerWrapper(wrapper: WrapperEntry?) {
        val wrappers = second as HashMap<Class<*>, WrapperEntry>
        if (wrapper == null) {
            throw NullPointerException("wrapper must be non-null")
        }
        val wrapClass = wrapper.inputClass()
        if (wrappers.containsKey(wrapClass)) {
            val existing = wrappers.get(wrapClass)
            // Equality is checked in both directions, so an equals that holds only one way still
            // counts as a mismatch.
            if (!existing!!.equals(wrapper) || !wrapper.equals(existing)) {
                throw GeneralSecurityException("Attempt to register non-equal PrimitiveWrapper object or input class object for already existing object of type$wrapClass")
            }
            return
        }
        wrappers.put(wrapClass, wrapper)
    }

    /**
     * Follows the same registration rule as registerWrapper, but for the map in first, keyed by an
     * n_2 built from ctor.a and KeysetPrimitive's class. An equal duplicate is ignored, and a
     * different one throws GeneralSecurityException.
     */
    @Throws(GeneralSecurityException::class)
    fun registerPrimitiveConstructor(ctor: m_2) {
        val ctors = first as HashMap<n_2, m_2>
        val key = n_2(ctor.a, KeysetPrimitive::class.java)
        if (ctors.containsKey(key)) {
            val existing = ctors.get(key)
            if (!existing!!.equals(ctor) || !ctor.equals(existing)) {
                throw GeneralSecurityException("Attempt to register non-equal PrimitiveConstructor object for already existing object of type: $key")
            }
            return
        }
        ctors.put(key, ctor)
    }

    /**
     * Lists manifests from each session folder under the SDK root that SessionFolderFilter
     * accepts, reading upload_manifest.json in each. A null root, a missing folder or no matching
     * folders gives an empty list. Folders whose manifest reads as null are skipped. The in-memory
     * session map is neither read nor updated.
     */
    fun listUploadSessions(): List<UploadManifest> {
        val repository = second as SessionStore
        val root = SdkPaths.rootPath(true) ?: return emptyList()
        val folder = File(root)
        if (!folder.exists()) {
            return emptyList()
        }
        val sessions = folder.listFiles(SessionFolderFilter())
        if (sessions == null || sessions.isEmpty()) {
            return emptyList()
        }
        val list = ArrayList<UploadManifest>()
        for (session in sessions) {
            val manifestFile = File(session, "upload_manifest.json")
            val manifest = repository.readManifest(manifestFile)
            if (manifest != null) {
                list.add(manifest)
            }
        }
        return list
    }

    /**
     * Checks every criterion in first against the context and reports the track of each one that
     * rejects it. No criteria, or none rejecting, gives an empty list with a passing result.
     * Example: criteria with tracks 3, 5 and 7 where only the second rejects yields
     * EvaluationResult([5], false).
     */
    fun evaluateReasons(context: EvaluationContext): EvaluationResult {
        val reasons = second as ArrayList<Int>
        val conditions = first as List<Criterion>
        if (conditions.isEmpty()) {
            return EvaluationResult(emptyList<Int>(), true)
        }
        // The list in second is reused across calls, so it is cleared here and copied at the end.
        reasons.clear()
        for (condition in conditions) {
            if (!condition.accepts(context)) {
                reasons.add(condition.track)
            }
        }
        return if (reasons.isEmpty()) {
            EvaluationResult(emptyList<Int>(), true)
        } else {
            // toList copies the reasons, so the next call's clear does not change a result already
            // returned.
            EvaluationResult(reasons.toList(), false)
        }
    }

    /**
     * Answers whether the checker's paint reports a glyph for the text in [start, end), caching
     * the answer in glyphs.glyphState: 0 means not checked yet, 1 means no and 2 means yes. Only
     * the first call for a given metadata object runs the paint check; later calls just read the
     * state.
     */
    fun hasGlyphs(text: CharSequence, start: Int, end: Int, glyphs: GlyphMetadata): Boolean {
        if (glyphs.glyphState == 0) {
            val checker = second as GlyphChecker
            val table = glyphs.table()
            val offset = table.offsetOf(8)
            if (offset != 0) {
                (table.buffer as ByteBuffer).getShort(offset + table.position)
            }
            val paintChecker = checker as PaintGlyphChecker
            val cache = PaintGlyphChecker.builderCache
            if (cache.get() == null) {
                cache.set(StringBuilder())
            }
            // The shared builder is reset to length zero before use, so characters from an earlier
            // check do not carry into this one.
            val builder = cache.get() as StringBuilder
            builder.setLength(0)
            for (i in start until end) {
                builder.append(text[i])
            }
            val result = paintChecker.paint.hasGlyph(builder.toString())
            glyphs.glyphState = if (result) 2 else 1
        }
        return glyphs.glyphState == 2
    }

    /**
     * Turns a stored manifest into a session. A null descriptor, or a null or empty local id,
     * gives null. Otherwise the cached session for that id is reused, or a new one is made with
     * the manifest's creation time and cached. The manifest's fields are then applied, the name is
     * refreshed from the session folder and the filtered files there are deleted.
     */
    fun createSessionFrom(descriptor: UploadManifest?): UploadSession? {
        val sessions = first as ConcurrentHashMap<String, UploadSession>
        if (descriptor != null) {
            val key = descriptor.localSessionId
            if (key != null && key.isNotEmpty()) {
                val session = sessions.get(key) ?: UploadSession(key, descriptor.createdAt).also { sessions.put(key, it) }
                descriptor.applyTo(session)
                readSessionFile(session)
                deleteFilesIn(session.sourceFile)
                return session
            }
        }
        return null
    }

    /** The session repository's cached sessions by local id. */
    val sessions: ConcurrentHashMap<String, UploadSession>
        get() = first as ConcurrentHashMap<String, UploadSession>

    /** The session repository's manifest store. */
    val persister: Any?
        get() = second

    /**
     * Same slot as persister, cast to the store type the session methods use.
     */
    val manifestStore: SessionStore
        get() = second as SessionStore

    /**
     * Marks a session as ready and finalized and records whether it was uploaded. The given folder
     * becomes the backup file, and when it has a parent, that parent becomes the source folder.
     * With a null folder or no parent, the earlier source folder is kept. The name is reread from
     * the source folder before saving.
     */
    fun markSessionReady(sessionId: String, sessionFolder: File?, upload: Boolean) {
        val session = getOrCreateSession(sessionId)
        session.ready = true
        session.backupFile = sessionFolder
        if (sessionFolder != null && sessionFolder.parentFile != null) {
            session.sourceFile = sessionFolder.parentFile
        }
        session.uploaded = upload
        session.finalized = true
        readSessionFile(session)
        val repository = second as SessionStore
        repository.save(session)
    }

    /**
     * Returns the session from findSession (cache first, then the manifest on disk) or creates one
     * stamped with the current time. putIfAbsent settles a race: if another thread cached a
     * session for the id after the lookup, that session is returned and the new one is dropped.
     */
    fun getOrCreateSession(sessionId: String): UploadSession {
        val existing = findSession(sessionId)
        if (existing != null) {
            return existing
        }
        val created = UploadSession(sessionId, System.currentTimeMillis())
        val previous = (first as ConcurrentHashMap<String, UploadSession>).putIfAbsent(sessionId, created)
        return previous ?: created
    }

    /**
     * Creates the codec named by the CodecInfo in configuration.b, inside a trace section named
     * after the codec. It passes the thread from the supplier in second to the callback handler
     * and the thread from the supplier in first to the adapter. It then initializes the adapter
     * with the format, optional surface, optional crypto and flags. On any exception, whatever was
     * built is released before rethrowing: the bare codec when no adapter exists yet, otherwise
     * the adapter.
     */
    @Throws(IOException::class)
    override fun configureCodec(configuration: p_2): AsyncCodecAdapter {
        val codecName = (configuration.b as CodecInfo).name
        var adapter: AsyncCodecAdapter? = null
        var codec: MediaCodec? = null
        try {
            Trace.beginSection("createCodec:$codecName")
            codec = MediaCodec.createByCodecName(codecName)
            val callbackHandler = CodecCallbackHandler(codec, (second as ThreadSupplier).get() as HandlerThread)
            adapter = AsyncCodecAdapter(codec, (first as ThreadSupplier).get() as HandlerThread, callbackHandler, configuration.g as Extras)
            Trace.endSection()
            val surface = configuration.e as Surface?
            // Flag 8 is used when no output surface is given and the codec supports running without one
            val flags = if (surface == null && (configuration.b as CodecInfo).detachedSurfaceSupported && Device.SDK_INT >= 35) 8 else 0
            AsyncCodecAdapter.initialize(adapter, configuration.c as MediaFormat, surface, configuration.f as MediaCrypto?, flags)
            return adapter
        } catch (e: Exception) {
            if (adapter == null) {
                codec?.release()
            } else {
                adapter.release()
            }
            throw e
        }
    }

    /**
     * Decodes pairs of characters into bytes using the 128-entry reverse table in second and
     * appends them to out. Trailing whitespace is trimmed first, and whitespace before either
     * character of a pair is skipped, so digits may be split by spaces or line breaks. Each pair
     * writes (high shl 4) or low; table values 3 and 10 give 48 + 10 = 58.
     */
    fun decodeHex(data: String, out: ByteArrayOutputStream) {
        val table = second as ByteArray
        var length = data.length
        while (length > 0 && isWhitespaceChar(data[length - 1])) {
            length--
        }
        var index = 0
        while (index < length) {
            while (index < length && isWhitespaceChar(data[index])) {
                index++
            }
            var next = index + 1
            val high = table[data[index].code]
            while (next < length && isWhitespaceChar(data[next])) {
                next++
            }
            index = next + 1
            val low = table[data[next].code]
            // Table entries are either 0 to 15 or -1, so the OR is negative exactly when either
            // character has no entry.
            if ((high.toInt() or low.toInt()) < 0) {
                throw IOException("invalid characters encountered in Hex string")
            }
            out.write((high.toInt() shl 4) or low.toInt())
        }
    }

    /**
     * Removes and returns every token whose id has the given workSpecId, under the lock object in
     * first. Matching keys are gathered first and removed afterwards, because removing from the
     * map while iterating its entries would throw ConcurrentModificationException. Tokens come
     * back in the map's iteration order, which for the LinkedHashMap of kind 27 is insertion
     * order; no match gives an empty list.
     */
    fun removeWorkSpecs(workSpecId: String): List<WorkToken> {
        val results = mutableListOf<WorkToken>()
        synchronized(first!!) {
            val map = second as MutableMap<WorkId, WorkToken>
            val keysToRemove = mutableListOf<WorkId>()
            for (entry in map.entries) {
                if (entry.key.workSpecId == workSpecId) {
                    keysToRemove.add(entry.key)
                }
            }
            for (key in keysToRemove) {
                results.add(map.remove(key)!!)
            }
        }
        return results
    }

    /**
     * Fetches the projection delegate with transaction 26 on every call and, unlike getUiSettings,
     * caches nothing. A null binder gives a wrapper around null.
     */
    fun getProjection(): DelegateWrapper {
        try {
            val delegate = first as MapDelegate
            val parcel = delegate.transact(delegate.obtainParcel(), 26)
            val iBinder = parcel.readStrongBinder()
            val projection = if (iBinder == null) null
            else iBinder.queryLocalInterface("com.google.android.gms.maps.internal.IProjectionDelegate") as? ProjectionDelegate
                ?: ProjectionDelegate(iBinder, "com.google.android.gms.maps.internal.IProjectionDelegate", 4)
            parcel.recycle()
            return DelegateWrapper(projection)
        } catch (e: RemoteException) {
            throw RemoteCallException(e)
        }
    }

    /**
     * Uses the same lock as the other work-token methods, so a removal never interleaves with a
     * lookup or an insert.
     */
    fun removeEntry(id: WorkId): WorkToken? {
        synchronized(first!!) {
            return (second as MutableMap<WorkId, WorkToken>).remove(id)
        }
    }

    fun hasEntry(id: WorkId): Boolean {
        synchronized(first!!) {
            return (second as MutableMap<WorkId, WorkToken>).containsKey(id)
        }
    }

    /**
     * The check and the insert happen under one lock, so concurrent callers with the same id
     * receive the same token rather than two different ones.
     */
    fun getOrCreateWork(id: WorkId): WorkToken {
        synchronized(first!!) {
            val map = second as MutableMap<WorkId, WorkToken>
            var token = map[id]
            if (token == null) {
                token = WorkToken(id)
                map[id] = token
            }
            return token
        }
    }

    /**
     * Sends the flag as 1 or 0 in one-way transaction 18, so the call returns without waiting for
     * a reply.
     */
    fun setBooleanSetting(value: Boolean) {
        try {
            val delegate = first as MapDelegate
            val parcel = delegate.obtainParcel()
            parcel.writeInt(if (value) 1 else 0)
            delegate.transactOneway(parcel, 18)
        } catch (e: RemoteException) {
            throw RemoteCallException(e)
        }
    }

    /**
     * Ignores ids that are neither cached nor backed by a manifest. Otherwise it stores the
     * priority in the session's version field, records it in the store under the session's id and
     * saves the session.
     */
    fun setSessionPriority(priority: Int, sessionId: String) {
        val repository = second as SessionStore
        val session = findSession(sessionId)
        if (session != null) {
            session.version = priority
            val id = session.id
            repository.savePriority(priority, id)
            repository.save(session)
        }
    }

    /**
     * Updates only the manifest on disk: when it exists and reads back, it gets the version flag,
     * the SDK version and the current time, and is rewritten. A cached session for the id is left
     * as it was. The status line is logged whether or not a manifest was found.
     */
    fun updateSessionState(sdkVersion: Int, sessionId: String) {
        val repository = second as SessionStore
        val file = repository.manifestFile(sessionId)
        if (file != null) {
            val data = repository.readManifest(file)
            if (data != null) {
                data.versionFlag = true
                data.sdkVersion = sdkVersion
                data.lastUpdated = System.currentTimeMillis()
                repository.writeManifest(file, data)
            }
        }
        Verbose.debugD(SessionStatusLog(sessionId, sdkVersion, 0), Verbose.LogTag.SESSION_UPLOAD)
    }

    /**
     * Builds a new session stamped now, with no name and the given size, and puts it in the cache,
     * replacing any session already there for the id. It then saves the session and logs the
     * registration.
     */
    fun registerFinishedSession(sessionId: String, folder: File, size: Long) {
        val session = UploadSession(sessionId, System.currentTimeMillis())
        session.setSourceFile(folder)
        session.text = null
        session.sizeBytes = size
        (first as ConcurrentHashMap<String, UploadSession>).put(sessionId, session)
        val repository = second as SessionStore
        repository.save(session)
        Verbose.debugI(TextLog(sessionId, 28), Verbose.LogTag.SESSION_UPLOAD)
    }

    /**
     * Looks in the cache first, then rebuilds the session from its manifest, using the manifest's
     * creation time, its applied fields and the name reread from the folder. A restored session is
     * cached, so later lookups skip the disk. With no manifest, the result is null and nothing is
     * cached.
     */
    fun findSession(sessionId: String): UploadSession? {
        val sessions = first as ConcurrentHashMap<String, UploadSession>
        val cached = sessions.get(sessionId)
        if (cached != null) {
            return cached
        }
        val repository = second as SessionStore
        val manifestFile = repository.manifestFile(sessionId)
        val data = repository.readManifest(manifestFile)
        if (data != null) {
            val restored = UploadSession(sessionId, data.createdAt)
            data.applyTo(restored)
            readSessionFile(restored)
            sessions.put(sessionId, restored)
            Verbose.debugD(TextLog(sessionId, 26), Verbose.LogTag.SESSION_UPLOAD)
            return restored
        }
        return null
    }

    /**
     * The cached session is removed first, then the manifest file if present. A failed delete is
     * logged as a warning and not thrown, so the manifest can outlive the cached session.
     */
    fun deleteSession(sessionId: String) {
        (first as ConcurrentHashMap<String, UploadSession>).remove(sessionId)
        val repository = second as SessionStore
        val manifestFile = repository.manifestFile(sessionId)
        if (manifestFile != null && manifestFile.exists()) {
            val deleted = manifestFile.delete()
            if (!deleted) {
                Verbose.debugW(FileLog(manifestFile, 10), Verbose.LogTag.DEFAULT)
            }
        }
    }

    /**
     * Posts the outcome to the executor in second rather than calling back inline. Result code 0
     * sends the typeface through TypefaceCallback; any other code goes to FailureCallback with
     * that code. Both carry the handle in first.
     */
    fun notifyFontResult(result: FontResult) {
        val executor = second as CallbackExecutor
        val callback = first as SettingsHandle
        val error = result.resultCode
        if (error == 0) {
            val typeface = result.typeface
            executor.execute(TypefaceCallback(12, callback, typeface))
        } else {
            executor.execute(FailureCallback(error, 0, callback))
        }
    }

    /**
     * Assembles a Format from four parts: a pipeline built from a fresh PipelineBuilder, a writer
     * with default options and encoding over new empty collections, the reader in second and the
     * schema in first.
     */
    fun createClient(): Format {
        val builder = PipelineBuilder()
        val pipelineEntries = builder.listBuilder.build()
        val pipeline = Pipeline(
            builder.primary,
            builder.factory,
            builder.options,
            builder.limits,
            builder.policy,
            builder.steps,
            pipelineEntries
        )
        val writerOptions = Options.DEFAULT
        val identities = IdentityHashMap<Any?, Any?>()
        val pending = ArrayList<Any?>()
        val extra = ArrayList<Any?>()
        val writerEntries = EntriesBuilder(1).build()
        val encoding = Encoding.DEFAULT
        val writer = Writer(extra, identities, pending, writerOptions, encoding, writerEntries)
        // A reader stored in second is reused; only when it is null is a default one built, with
        // Limits(10) and empty steps and entries.
        var reader = second as Reader?
        if (reader == null) {
            val readerSteps = ArrayList<Any?>()
            val readerOptions = Options.DEFAULT
            val limits = Limits(10)
            val readerItems = ArrayList<Any?>()
            Defaults.getDefault()
            val readerEntries = Entries(readerItems)
            reader = Reader(readerOptions, limits, readerSteps, readerEntries)
        }
        return Format(pipeline, writer, reader, first as Schema)
    }

    /**
     * Writes one formatted line only when all of these hold: an application context exists, the
     * debug flag in the log preferences is on (true when unset), the provider in first enables
     * this level, and a writer can be reached through the provider in second. If any condition
     * fails, the line is dropped silently.
     */
    fun writeLog(level: LogLevel, tag: String, params: Map<*, *>) {
        val context = SdkUtils.appContext()
        if (context != null) {
            val prefsContext = SdkUtils.appContext()
            val debugEnabled = if (prefsContext != null) {
                prefsContext.getSharedPreferences("UXCamLog", 0).getBoolean("enableDebugLog", true)
            } else {
                true
            }
            if (debugEnabled && (first as LogLevelProvider).isEnabled(level)) {
                val writer = ((second as WriterProvider).view as z1_2).w as LogWriter?
                if (writer != null) {
                    val levelName = level.name
                    // Null values become JSONObject.NULL, org.json's marker for a JSON null, so
                    // the formatter receives a non-null value for each key.
                    val values = params.mapValues { it.value ?: JSONObject.NULL }
                    writer.write(LogLineFormatter(context).format(tag, levelName, values).toString(), level)
                }
            }
        }
    }

    /**
     * The map is created on first use, and a repeated key overwrites the earlier value.
     */
    fun putAttribute(key: String, value: String) {
        if (second == null) {
            second = HashMap<String, String>()
        }
        (second as HashMap<String, Any>)[key] = value
    }

    /**
     * Reads a ConstraintSet element: it finds the element's id attribute, walks the following
     * parser events and stores the collected constraints in the SparseArray in second under that
     * id. Only the first id attribute is used, and without one nothing is stored. Start tags
     * Constraint, Barrier and Guideline open a new entry; Transform, PropertySet, Motion,
     * CustomAttribute and Layout fill the open entry and throw if none is open. An end tag named
     * Constraint, in any letter case, stores the open entry by its view id and closes it; the
     * ConstraintSet end tag stops the walk.
     */
    fun loadConstraintSet(context: Context, parser: XmlResourceParser) {
        val constraintSet = ConstraintGroup()
        var attributeId: String? = null
        var constraint: ConstraintEntry? = null
        var parserId = -1
        var index = 0
        val attributeCount = parser.attributeCount
        while (index < attributeCount) {
            val name = parser.getAttributeName(index)
            if ("id" == name) {
                attributeId = parser.getAttributeValue(index)
                // With a slash, the id comes from getIdentifier on the text after it, so
                // "@+id/header" looks up "header". Without a slash the id stays -1, and the text
                // after the first character is parsed as a number instead, so "@12" gives 12.
                parserId = if (attributeId.indexOf("/") != -1) {
                    context.resources.getIdentifier(attributeId.substring(attributeId.indexOf("/") + 1), "id", context.packageName)
                } else {
                    -1
                }
                if (parserId == -1) {
                    if (attributeId.length > 1) {
                        parserId = attributeId.substring(1).toInt()
                    } else {
                        Log.e("ConstraintLayoutStates", "error in parsing id")
                    }
                }
                try {
                    var event = parser.eventType
                    // Event codes follow XmlPullParser: 0 is START_DOCUMENT, 1 END_DOCUMENT, 2
                    // START_TAG and 3 END_TAG.
                    while (event != 1) {
                        when (event) {
                            0 -> {
                                parser.getName()
                            }
                            2 -> {
                                when (parser.getName()) {
                                    "Barrier" -> constraint = ConstraintGroup.fromAttributes(context, Xml.asAttributeSet(parser)).also {
                                        it.layout.helperType = 1
                                    }
                                    "Guideline" -> constraint = ConstraintGroup.fromAttributes(context, Xml.asAttributeSet(parser)).also {
                                        it.layout.isGuideline = true
                                    }
                                    "Transform" -> {
                                        if (constraint == null) {
                                            throw RuntimeException("XML parser error must be within a Constraint " + parser.getLineNumber())
                                        }
                                        constraint.transform.fill(context, Xml.asAttributeSet(parser))
                                    }
                                    "PropertySet" -> {
                                        if (constraint == null) {
                                            throw RuntimeException("XML parser error must be within a Constraint " + parser.getLineNumber())
                                        }
                                        constraint.propertySet.fill(context, Xml.asAttributeSet(parser))
                                    }
                                    "Motion" -> {
                                        if (constraint == null) {
                                            throw RuntimeException("XML parser error must be within a Constraint " + parser.getLineNumber())
                                        }
                                        constraint.motion.fill(context, Xml.asAttributeSet(parser))
                                    }
                                    "Constraint" -> constraint = ConstraintGroup.fromAttributes(context, Xml.asAttributeSet(parser))
                                    "CustomAttribute" -> {
                                        if (constraint == null) {
                                            throw RuntimeException("XML parser error must be within a Constraint " + parser.getLineNumber())
                                        }
                                        CustomAttributes.parse(context, parser, constraint.customAttributes)
                                    }
                                    "Layout" -> {
                                        if (constraint == null) {
                                            throw RuntimeException("XML parser error must be within a Constraint " + parser.getLineNumber())
                                        }
                                        constraint.layout.fill(context, Xml.asAttributeSet(parser))
                                    }
                                }
                            }
                            3 -> {
                                if ("ConstraintSet" == parser.getName()) {
                                    break
                                } else if (parser.getName().equals("Constraint", ignoreCase = true)) {
                                    constraintSet.entries[constraint!!.viewId] = constraint
                                    constraint = null
                                }
                            }
                        }
                        event = parser.next()
                    }
                } catch (ex: XmlPullParserException) {
                    // Parse and IO errors are only printed; the set is still stored below with the
                    // entries collected before the error.
                    ex.printStackTrace()
                } catch (ex: IOException) {
                    ex.printStackTrace()
                }
                (second as SparseArray<ConstraintGroup>).put(parserId, constraintSet)
                return
            }
            index++
        }
    }

    override fun release() {
    }

    /**
     * Creates the service from the factory in first for the primary endpoint and the name in
     * second.
     */
    override fun build(): Service {
        val factory = first as ServiceFactory
        val name = second as String
        return factory.create(Endpoints.primary, name) as Service
    }

    /**
     * Returns each frame's bitmap to the pool with the frame's returnToPool flag; frames without a
     * bitmap are ignored.
     */
    override fun onEvent(frame: FrameCapture) {
        val bitmap = frame.bitmap
        if (bitmap != null) {
            PooledBitmaps.handBack(bitmap, frame.returnToPool)
        }
    }

    override fun onFinished() {
    }

    /**
     * Runs the frame pipeline in second only while the repository in first is open and the SDK is
     * not paused; a missing SdkState instance counts as not paused. Otherwise it returns null
     * without running the pipeline.
     */
    override suspend fun onRequest(): Any? {
        if (!(first as SessionRepository).closed) {
            val state = SdkState.instance
            if (state == null || !state.settings.paused) {
                return (second as FramePipeline).run()
            }
        }
        return null
    }

    override fun sink(): DataSink {
        return second as BodySink
    }

    /**
     * Encodes the message with the codec of the channel held by the AppInfo in second and sends
     * the bytes through the binary reply in first.
     */
    override fun reply(message: Any?) {
        val codec = ((second as AppInfo).channel as BasicMessageChannel<Any?>).codec as MessageCodec<Any?>
        (first as ReplyCallback).reply(codec.encodeMessage(message))
    }

    /**
     * For kind 18, each value goes through a ForwardingCollector with the condition in second.
     * When that collector aborts the upstream flow, the AbortFlowException it threw is swallowed
     * and collection ends normally. An abort owned by any other collector is rethrown, so outer
     * flows still stop. Every other kind passes values through the Mapper in second.
     */
    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (kind) {
            18 -> {
                val forwarding = ForwardingCollector(second as Condition, collector, 0)
                try {
                    (first as Flow<Any?>).collect(forwarding)
                } catch (abort: kotlinx.coroutines.flow.internal.AbortFlowException) {
                    if (abort.owner !== forwarding) {
                        throw abort
                    }
                }
            }
            else -> (first as Flow<Any?>).collect(MappingCollector(collector, second as Mapper, 0))
        }
    }

    override fun onInstallReferrerServiceDisconnected() {
    }

    /**
     * Handles the referrer service result unless the crash guard has disabled this object. Code 0,
     * the referrer library's OK, reads the referrer; a referrer containing either tested substring
     * is saved in the app-event preferences, and the updated flag is set either way. Code 2,
     * feature not supported, only sets the flag; other codes change nothing. The connection is
     * then ended, ignoring errors, and any other throwable goes to the crash guard.
     */
    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        val client = first as InstallReferrerClient
        if (ExceptionGuard.isObjectCrashing(this)) {
            return
        }
        try {
            if (responseCode != 0) {
                if (responseCode == 2) {
                    SdkContext.getApplicationContext().getSharedPreferences("com.facebook.sdk.appEventPreferences", 0).edit()
                        .putBoolean("is_referrer_updated", true).apply()
                }
            } else {
                val details: ReferrerDetails
                try {
                    details = client.installReferrer
                } catch (e: RemoteException) {
                    // Returning here skips both setting the updated flag and ending the
                    // connection.
                    return
                }
                val referrer = details.installReferrer
                if (referrer != null && (referrer.contains("fb") || referrer.contains("facebook"))) {
                    if (!ExceptionGuard.isObjectCrashing(ReferrerStore::class.java)) {
                        try {
                            SdkContext.getApplicationContext().getSharedPreferences("com.facebook.sdk.appEventPreferences", 0).edit()
                                .putString("install_referrer", referrer).apply()
                        } catch (e: Throwable) {
                            ExceptionGuard.handleThrowable(e, ReferrerStore::class.java)
                        }
                    }
                }
                SdkContext.getApplicationContext().getSharedPreferences("com.facebook.sdk.appEventPreferences", 0).edit()
                    .putBoolean("is_referrer_updated", true).apply()
            }
            try {
                client.endConnection()
            } catch (e: Exception) {
            }
        } catch (e: Throwable) {
            ExceptionGuard.handleThrowable(e, this)
        }
    }

    /**
     * Serves the keyboard state over the platform channel. With no target in the wrapper, it
     * answers with the map already in first, which is the empty map from the constructor until a
     * state is read. Any method other than getKeyboardState is not implemented. Otherwise it reads
     * the state of the first responder, which must be a KeyboardStateTracker, stores an
     * unmodifiable view of it in first and returns it. An IllegalStateException is reported as an
     * "error" result.
     */
    override fun onMethodCall(call: CallRequest, result: CallResult) {
        val wrapper = second as DelegateWrapper
        if (wrapper.target as Extras? == null) {
            (result as ResultHandler).success(first as Map<*, *>?)
            return
        }
        val method = call.method
        if (method != "getKeyboardState") {
            (result as ResultHandler).notImplemented()
            return
        }
        try {
            val responders = (wrapper.target as Extras).items as Array<KeyEventResponder>
            // Collections.unmodifiableMap wraps rather than copies, so later changes in the
            // tracker's state show through the stored map.
            first = Collections.unmodifiableMap((responders[0] as KeyboardStateTracker).state as Map<Any?, Any?>)
        } catch (e: IllegalStateException) {
            val message = e.message
            (result as ResultHandler).error("error", message, null)
            return
        }
        (result as ResultHandler).success(first as Map<*, *>?)
    }

    /**
     * Posts a LoaderTask to the loader's handler instead of running it on the caller's thread.
     */
    override fun endTracks() {
        val loader = second as ProgressiveLoader
        loader.handler.post(LoaderTask(loader, 0))
    }

    override fun seekMap(seekMap: SeekIndex) {
    }

    /**
     * Lets the pager apply the insets itself first; if that consumed them, they are returned as
     * they are. Otherwise each child receives the same applied insets, and the result keeps, per
     * side, the smallest value among the pager and all its children. Example: applied top 48, with
     * children returning top 0 and 48, gives top 0. The Rect in first is reused and overwritten on
     * each call.
     */
    override fun onApplyWindowInsets(view: View, insets: InsetsSnapshot): InsetsSnapshot {
        val pager: ViewGroup = second as ViewPager
        val applied = ViewInsetsHelper.onApplyWindowInsets(view, insets)
        if (applied.isConsumed()) {
            return applied
        }
        val bounds = first as Rect
        bounds.left = applied.getSystemWindowInsetLeft()
        bounds.top = applied.getSystemWindowInsetTop()
        bounds.right = applied.getSystemWindowInsetRight()
        bounds.bottom = applied.getSystemWindowInsetBottom()
        val childCount = pager.childCount
        for (index in 0 until childCount) {
            val childInsets = ViewInsetsHelper.dispatchApplyWindowInsets(pager.getChildAt(index), applied)
            bounds.left = Math.min(childInsets.getSystemWindowInsetLeft(), bounds.left)
            bounds.top = Math.min(childInsets.getSystemWindowInsetTop(), bounds.top)
            bounds.right = Math.min(childInsets.getSystemWindowInsetRight(), bounds.right)
            bounds.bottom = Math.min(childInsets.getSystemWindowInsetBottom(), bounds.bottom)
        }
        return applied.replaceSystemWindowInsets(bounds.left, bounds.top, bounds.right, bounds.bottom)
    }

    override fun source(): DataSource {
        return first as BodySource
    }

    /**
     * Returns the same output for every id and type.
     */
    override fun track(id: Int, type: Int): SampleOutput {
        return first as SampleTrackOutput
    }

    /**
     * Stores kind and both slots exactly as given.
     */
    constructor(kind: Int, first: Any?, second: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    /**
     * Stores the slots from arguments passed in second-then-first order.
     */
    constructor(second: Any?, first: Any?, kind: Int, swapped: Boolean) {
        this.kind = kind
        this.second = second
        this.first = first
    }

    /**
     * Kind 2 for the map methods: the delegate goes in first after Checks.checkNotNull, and second
     * stays null until getUiSettings caches its handle.
     */
    constructor(delegate: MapDelegate) {
        kind = 2
        HashMap<Any, Any>()
        HashMap<Any, Any>()
        Checks.checkNotNull(delegate)
        first = delegate
    }

    /**
     * Kind 13 for writeLog: first holds the level provider and second the writer provider.
     */
    constructor(
        contextProvider: ValueProvider,
        preferences: SessionStore,
        logLevelProvider: LogLevelProvider,
        writerProvider: WriterProvider,
        lineFormatter: ValueProvider
    ) {
        kind = 13
        first = logLevelProvider
        second = writerProvider
        CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }

    /**
     * Kind 15 for onRequest: the repository in first gates the pipeline in second.
     */
    constructor(sessionRepository: SessionRepository, telemetry: Telemetry, pipeline: FramePipeline) {
        kind = 15
        first = sessionRepository
        second = pipeline
    }

    /**
     * Kind 14 for evaluateReasons, with an empty reusable reasons list in second.
     */
    constructor(criteria: List<Criterion>) {
        kind = 14
        first = criteria
        second = ArrayList<Int>()
    }

    /**
     * Kind 12: n breakpoints define n + 1 bins, so counts gets one more slot than breakpoints; an
     * empty array throws IllegalArgumentException.
     */
    constructor(binBreakPoints: IntArray) {
        kind = 12
        if (binBreakPoints.isEmpty()) {
            throw IllegalArgumentException("binBreakPoints[] cannot be empty.")
        }
        first = binBreakPoints
        val counts = IntArray(binBreakPoints.size + 1)
        second = counts
        counts.fill(0)
    }

    /**
     * Kind 0: the database goes in first and an InsertAdapter built on it in second.
     */
    constructor(database: WorkDatabase_Impl) {
        kind = 0
        first = database
        second = InsertAdapter(database, 3)
    }

    /**
     * Kind 7 for onMethodCall: the wrapper goes in second and an empty map in first, which is the
     * answer until a keyboard state is read.
     */
    constructor(wrapper: DelegateWrapper) {
        kind = 7
        second = wrapper
        first = HashMap<Any, Any>()
    }

    /**
     * Fills the slots by kind. 17 sets up the session cache and store used by the session methods,
     * 22 a ReentrantLock with a LinkedHashMap, 24 two empty maps for the registration methods, 27
     * the lock object and work-token map, and 16 a text template. Any other kind builds the tables
     * used by decodeHex.
     */
    constructor(kind: Int, marker: Byte) {
        this.kind = kind
        when (kind) {
            16 -> {
                first = "[#status#] #method#"
                second = null
            }
            17 -> {
                first = ConcurrentHashMap<String, UploadSession>()
                second = SessionStore(0)
            }
            22 -> {
                first = ReentrantLock()
                second = LinkedHashMap<Any, Any>()
            }
            24 -> {
                first = HashMap<Any, Any>()
                second = HashMap<Any, Any>()
            }
            27 -> {
                first = Any()
                second = LinkedHashMap<WorkId, WorkToken>()
            }
            else -> {
                // Lower-case hex alphabet and its reverse lookup; upper-case letters decode like lower-case
                first = byteArrayOf(48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 97, 98, 99, 100, 101, 102)
                // Every entry starts at -1, so characters outside the alphabet map to a negative
                // value and fail decodeHex's check.
                val table = ByteArray(128)
                second = table
                for (index in table.indices) {
                    table[index] = -1
                }
                val alphabet = first as ByteArray
                for (index in alphabet.indices) {
                    table[alphabet[index].toInt()] = index.toByte()
                }
                table[65] = table[97]
                table[66] = table[98]
                table[67] = table[99]
                table[68] = table[100]
                table[69] = table[101]
                table[70] = table[102]
            }
        }
    }

    /**
     * Kind 24 from an existing registry: both maps are copied into new HashMaps, so registrations
     * made here leave the registry's own maps unchanged.
     */
    constructor(registry: o_2) {
        kind = 24
        first = HashMap(registry.a)
        second = HashMap(registry.b)
    }

    /**
     * Kind 4 for configureCodec: two thread suppliers for the same index, the one built with 0 in
     * first for the adapter and the one built with 1 in second for the callback handler.
     */
    constructor(index: Int) {
        kind = 4
        val callbackThread = ThreadSupplier(index, 0)
        val queueingThread = ThreadSupplier(index, 1)
        first = callbackThread
        second = queueingThread
    }

    /**
     * Kind 23: hasGlyphs reads the glyph checker stored in second.
     */
    constructor(
        messaging: com.google.firebase.messaging.p_2,
        dispatcher: MessageDispatcher,
        glyphChecker: PaintGlyphChecker
    ) {
        kind = 23
        first = messaging
        second = glyphChecker
    }

    /**
     * Kind 28: a source over the connection's input and a sink over its output, both tied to the
     * transfer.
     */
    constructor(transfer: Transfer) {
        kind = 28
        first = BodySource(transfer, (transfer.codec as StreamCodec).connection().inputSource(), -1L)
        second = BodySink(transfer, (transfer.codec as StreamCodec).connection().outputSink(), -1L)
    }

    /**
     * Kind 5 from parallel lists: each color must be an Int and each stop a Float, and stops needs
     * at least as many entries as colors or the copy throws.
     */
    constructor(colors: ArrayList<*>, stops: ArrayList<*>) {
        kind = 5
        val size = colors.size
        first = IntArray(size)
        second = FloatArray(size)
        for (index in 0 until size) {
            (first as IntArray)[index] = colors[index] as Int
            (second as FloatArray)[index] = stops[index] as Float
        }
    }

    /**
     * Two-color form with stops at 0 and 1.
     */
    constructor(startColor: Int, endColor: Int) {
        kind = 5
        first = intArrayOf(startColor, endColor)
        second = floatArrayOf(0.0f, 1.0f)
    }

    /**
     * Three-color form with the middle color at 0.5.
     */
    constructor(startColor: Int, centerColor: Int, endColor: Int) {
        kind = 5
        first = intArrayOf(startColor, centerColor, endColor)
        second = floatArrayOf(0.0f, 0.5f, 1.0f)
    }

    /**
     * Kind 8: registers a handler adapter around this holder on the platform-views channel and
     * keeps the channel in first.
     */
    constructor(messenger: Messenger) {
        kind = 8
        val handler = CallHandlerAdapter(3, this)
        val channel = CallChannel(messenger, "flutter/platform_views", DefaultCodec.INSTANCE, null)
        first = channel
        channel.setMethodCallHandler(handler)
    }

    /**
     * Kind 19 for onApplyWindowInsets: the pager goes in second and a scratch Rect in first.
     */
    constructor(pager: ViewPager) {
        kind = 19
        second = pager
        first = Rect()
    }

    companion object {

        /**
         * Deletes a whole GlyphSpan at a collapsed cursor when no modifier keys are held. With
         * previous true, a span starting at the cursor matches; with previous false, one ending
         * there matches; either way, a span strictly containing the cursor matches. Only the first
         * match is deleted, and true is returned: a span over 4..6 with the cursor at 5 deletes
         * characters 4 and 5. No match, a selection or held modifiers return false.
         */
        @JvmStatic
        fun deleteSpanAtCursor(editable: Editable, event: KeyEvent, previous: Boolean): Boolean {
            if (KeyEvent.metaStateHasNoModifiers(event.metaState)) {
                val start = Selection.getSelectionStart(editable)
                val end = Selection.getSelectionEnd(editable)
                if (start != -1 && end != -1 && start == end) {
                    val spans = editable.getSpans(start, end, GlyphSpan::class.java)
                    if (spans != null && spans.isNotEmpty()) {
                        for (span in spans) {
                            val spanStart = editable.getSpanStart(span)
                            val spanEnd = editable.getSpanEnd(span)
                            if (previous && spanStart == start || !previous && spanEnd == start || start > spanStart && start < spanEnd) {
                                editable.delete(spanStart, spanEnd)
                                return true
                            }
                        }
                    }
                }
            }
            return false
        }

        /**
         * Only newline, carriage return, tab and space count; other whitespace is treated as data.
         */
        @JvmStatic
        fun isWhitespaceChar(char: Char): Boolean {
            if (char == '\n' || char == '\r' || char == '\t' || char == ' ') {
                return true
            }
            return false
        }

        /**
         * Replaces the session name with the text read from its source folder when that text is
         * non-empty and different. A missing folder does nothing, and a read error is logged while
         * the old name stays.
         */
        @JvmStatic
        fun readSessionFile(session: UploadSession) {
            val sessionFolder = session.sourceFile
            if (sessionFolder != null && sessionFolder.exists()) {
                try {
                    val name = SdkUtils.readText(sessionFolder).orEmpty()
                    if (name.isNotEmpty() && name != session.text) {
                        session.text = name
                    }
                } catch (exception: Exception) {
                    Verbose.debugD(ExceptionLog(25, exception), Verbose.LogTag.SESSION_UPLOAD)
                }
            }
        }

        /**
         * Deletes the files that FileKindFilter(0) accepts directly inside the directory, ignoring
         * each delete's result. A null or missing directory does nothing.
         */
        @JvmStatic
        fun deleteFilesIn(directory: File?) {
            if (directory != null && directory.exists()) {
                val files = directory.listFiles(FileKindFilter(0))
                if (files != null) {
                    for (file in files) {
                        file.delete()
                    }
                }
            }
        }
    }
}
