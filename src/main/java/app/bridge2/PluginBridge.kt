/*
 * Bundles many unrelated callback and factory interfaces into one class, with the constructor's
 * kind deciding which object createInstance builds. Companion helpers walk view trees to give a
 * UXCamView an event type and a name, and create a MediaCodec by name for configureCodec.
 * configureCodec builds, configures and starts that codec, then wraps it in an adapter, releasing
 * the codec if any step fails. Other members log profile-installer results, turn a profile JSON
 * reply into the current Profile, and create a CacheHolder singleton on first access. Several
 * interface methods are stubs that return null, do nothing or throw UnsupportedOperationException.
 */
package app.bridge2

import app.bridge.OpenHelperCallback

import app.delegate.MapViewDelegate

import app.codec.CodecAdapter
import app.codec.CodecAdapterFactory
import app.codec.CodecInfo

import app.auth.CacheHolder
import com.facebook.FacebookException as GraphException
import com.facebook.ProfileManager
import com.facebook.FacebookSdk as SdkConfig
import app.auth.TokenCache

import app.binding.ActivityTracker
import androidx.localbroadcastmanager.content.LocalBroadcastManager as BroadcastManager

import app.channel.BinaryHandler
import app.channel.BufferCodec
import io.flutter.plugin.common.MethodChannel as MessageCodec
import io.flutter.FlutterInjector

import app.screenrecord.diagnosticName
import app.session.AppContextHolder as ContextHolder
import app.crypto.EngineFactory
import app.deferred.FlutterViewBridge
import androidx.profileinstaller.ProfileInstaller.DiagnosticsCallback

import app.extractor.ExtractorOutput
import app.extractor.SeekMap
import app.extractor.TrackOutput

import app.framework.FrameworkOpenHelper
import app.session.ClockHolder
import app.graph.ProfileRequestCallback
import app.lookup.LookupSource
import app.media.SyncCodecAdapter
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.BinaryMessenger.BinaryReply as ReplyCallback
import app.request.LookupRequest
import app.scroll.ScrollListener
import app.recording.SessionRecorder

import app.sqlite.OpenHelper
import app.sqlite.OpenHelperConfiguration
import app.sqlite.OpenHelperFactory

import app.support.OptionalViews
import app.support.OptionalWidgets
import app.time.TimeSource
import androidx.media3.common.util.Util as AppInfo

import android.content.Context
import android.graphics.Path
import android.graphics.Rect
import android.media.MediaCodec
import android.media.MediaCrypto
import android.media.MediaFormat
import android.net.Uri
import android.os.SystemClock
import android.os.Trace
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.TimePicker

import app.binding.CreateWeakListener
import androidx.databinding.ViewDataBinding
import app.binding.WeakListener
import androidx.preference.ListPreference
import androidx.preference.Preference

import com.facebook.Profile
import com.google.crypto.tink.internal.p_2
import com.uxcam.screenaction.models.UXCamView

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectOutputStream
import java.lang.ref.ReferenceQueue
import java.nio.ByteBuffer
import java.security.KeyPairGenerator
import java.security.NoSuchAlgorithmException
import java.security.Provider
import java.security.Signature
import java.util.ArrayList
import java.util.HashMap

import javax.crypto.Cipher
import javax.crypto.NoSuchPaddingException

import org.json.JSONObject

/**
 * kind is fixed at construction and only read by createInstance: 2 yields a Cipher, 3 a
 * KeyPairGenerator, and any other value a Signature.
 */
public class PluginBridge(@JvmField val kind: Int): MapViewDelegate, TimeSource, BinaryHandler, CodecAdapterFactory, EngineFactory, ProfileRequestCallback, OpenHelperFactory, DiagnosticsCallback, ExtractorOutput, ScrollListener, LookupSource, CreateWeakListener, Preference.SummaryProvider<Preference>
{
    companion object
    {
        @JvmField
        var instance: PluginBridge? = null

        // Depth-first search for a name: cfg is the current depth, and the first call passes 0, so
        // at most depths 0, 1 and 2 are scanned. A child reaching depth 3 returns at once.
        @JvmStatic
        public fun assignViewName(v: ViewGroup, view: UXCamView, cfg: Int) {
            if (cfg == 3) return
            for (j in 0 until v.childCount) {
                val child: View = v.getChildAt(j)
                // The ClockHolder singleton is created on first need and then reused for every
                // child at every depth.
                if (ClockHolder.instance == null) {
                    ClockHolder.instance = ClockHolder()
                }
                val holder: ClockHolder = ClockHolder.instance!!
                // A true answer for any child stops the scan of this group. Only this recursion
                // level returns, so a parent's loop goes on with its next child.
                val eventEntity: Boolean? = holder.getGestureInterceptorState()?.serverTimestamp(child)
                if (eventEntity!!) {
                    return
                }
                if (child is TextView) {
                    val viewName: String = view.getViewName()
                    // Only an empty name is replaced, so the first TextView found wins. The break
                    // then skips this group's remaining children, including nested groups.
                    if (viewName.length == 0) {
                        view.setViewName(child.getText().toString())
                        break
                    }
                }
                if (child is ViewGroup) {
                    assignViewName(child, view, cfg + 1)
                }
            }
        }

        // Flattens the tree into leaves only. Group nodes themselves are never added, and each
        // leaf gets an empty Rect. For example, [TextView, LinearLayout[Button, ImageView]] adds
        // three entries.
        @JvmStatic
        public fun collectViews(viewGroup: ViewGroup, views: ArrayList<UXCamView?>) {
            val length: Int = viewGroup.childCount
            for (i in 0 until length) {
                val child: View = viewGroup.getChildAt(i)
                if (child is ViewGroup) {
                    collectViews(child, views)
                } else {
                    views.add(UXCamView(child, Rect()))
                }
            }
        }

        // Order of checks matters because of subclassing. CompoundButton extends Button, so it is
        // excluded from the button branch to get type 3. EditText is checked before TextView.
        // DatePicker and TimePicker come before the general ViewGroup branch.
        @JvmStatic
        public fun classifyView(v: View, view: UXCamView) {
            val context: Context? = ContextHolder.context
            // Reading these fields only checks that the optional classes can be loaded.
            try {
                val viewsMarker = OptionalViews.marker
            } catch (ex: ClassNotFoundException) {
            }
            try {
                val widgetsMarker = OptionalWidgets.marker
            } catch (ex2: ClassNotFoundException) {
            }
            // Buttons, ImageButtons and any class whose name contains the given substring count as
            // clickable (type 1). Only Button instances also take their text as the name.
            var machine = v is Button || v is ImageButton
            run {
                if (machine) return@run
                machine = v::class.java.name.contains("ActionMenuItemView")
            }
            if (machine && v !is CompoundButton) {
                if (v is Button) {
                    val title = v.text.toString()
                    view.setViewName(title)
                }
                view.setEventType(1)
            } else {
                // A null hint gives an empty name rather than null.
                if (v is EditText) {
                    val text = v.hint
                    val viewName = text?.toString() ?: ""
                    view.setEventType(2)
                    view.setViewName(viewName)
                    return
                }
                if (v is CompoundButton) {
                    val viewName2 = v.text.toString()
                    view.setEventType(3)
                    view.setViewName(viewName2)
                    return
                }
                // After this branch, SeekBar is type 4, ImageView 12, DatePicker 10, TimePicker
                // 11, and a View that is a Menu or MenuItem is 13.
                if (v is SeekBar) {
                    view.setEventType(4)
                    return
                }
                if (v is ImageView) {
                    view.setEventType(12)
                    return
                }
                if (v is DatePicker) {
                    view.setEventType(10)
                    return
                }
                if (v is TimePicker) {
                    view.setEventType(11)
                    return
                }
                if (v is Menu || v is MenuItem) {
                    view.setEventType(13)
                    return
                }
                // For a container, assignViewName starting at depth 0 may name it from a nested
                // TextView. Scrollability then selects type 6, otherwise 5.
                if (v is ViewGroup) {
                    val arr: ArrayList<UXCamView?> = ArrayList<UXCamView?>()
                    collectViews(v, arr)
                    assignViewName(v, view, 0)
                    if (UXCamView(v, Rect()).isScrollable()) {
                        view.setEventType(6)
                    } else {
                        view.setEventType(5)
                    }
                    return
                }
                // A remaining TextView is type 7 and takes its text as the name. Anything not
                // matched above gets -1.
                if (v is TextView) {
                    val viewName3 = v.text.toString()
                    view.setEventType(7)
                    view.setViewName(viewName3)
                } else {
                    view.setEventType(-1)
                }
            }
        }

        // Field b must hold a CodecInfo, and its name is used both as the trace label and as the
        // exact codec name to create. Creation failures surface as IOException to configureCodec.
        @JvmStatic
        @Throws(IOException::class)
        public fun createCodec(mediaCodecConfig: p_2): MediaCodec
        {
            val mediaCodecName: String = (mediaCodecConfig.b as CodecInfo).name;
            Trace.beginSection("createCodec:" + mediaCodecName);
            val mediaCodec: MediaCodec = MediaCodec.createByCodecName(mediaCodecName)
            Trace.endSection()
            return mediaCodec
        }

        // Builds a one-segment straight line from (x, y) to (x1, y1).
        @JvmStatic
        public fun createPath(x: Float, y: Float, x1: Float, y1: Float): Path {
            val path: Path = Path()
            path.moveTo(x, y)
            path.lineTo(x1, y1)
            return path
        }

    }

    /**
     * codecName becomes kind. Only value 15 registers anything here: a FlutterViewBridge handles
     * calls on the deferred-component method channel.
     */
    constructor(messenger: BinaryMessenger, codecName: Int): this(codecName)
    {
        when (codecName)
        {
            15 ->
            {
                val receiver: FlutterViewBridge = FlutterViewBridge(this)
                MessageCodec(messenger, "flutter/deferredcomponent").setMethodCallHandler(receiver)
                FlutterInjector.instance()
                HashMap<Any?, Any?>()
            }
        }
    }

    /**
     * transformation is the algorithm name passed straight to the JCA factory. A null provider
     * uses the default provider search, and lookup failures propagate as the declared exceptions.
     */
    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    override fun createInstance(transformation: String, provider: Provider?): Any
    {
        when (kind)
        {
            2 ->
            {
                if (provider == null)
                {
                    return Cipher.getInstance(transformation);
                }

                return Cipher.getInstance(transformation, provider);
            }
            3 ->
            {
                if (provider == null)
                {
                    return KeyPairGenerator.getInstance(transformation);
                }

                return KeyPairGenerator.getInstance(transformation, provider);
            }
            else ->
            {
                if (provider == null)
                {
                    return Signature.getInstance(transformation);
                }

                return Signature.getInstance(transformation, provider);
            }
        }
    }

    /**
     * JSONObject.optString returns an empty string for a missing key, so the warning branch is
     * reached only when the JSON object itself is null.
     */
    override fun handleProfileResponse(jSONObject: JSONObject?) {
        val optString: String? = jSONObject?.optString("id")
        if (optString == null) {
            Log.w("Profile", "No user ID returned on Me request")
            return
        }
        val id: String? = optString
        // A missing "link" becomes Uri.parse(""), an empty Uri. A missing "profile_picture" falls
        // back to null, so its Uri stays null.
        val profileName: String? = jSONObject?.optString("link")
        val picture: String? = jSONObject?.optString("profile_picture", null as String?)
        val newProfile: Profile =
            Profile(
                id,
                jSONObject?.optString("first_name"),
                jSONObject?.optString("middle_name") as String?,
                jSONObject?.optString("last_name") as String?,
                jSONObject?.optString("name") as String?,
                if (profileName == null) null else Uri.parse(profileName),
                if (picture == null) null else Uri.parse(picture))
        // Replaces whatever profile the manager currently holds.
        val sInstance = ProfileManager.getInstance()
        sInstance.currentProfile = newProfile
    }

    /**
     * Milliseconds since boot, including deep sleep, so the value is monotonic and unaffected by
     * wall-clock changes.
     */
    override fun getElapsedRealtime() = SystemClock.elapsedRealtime()

    /**
     * Copies each configuration field into a FrameworkOpenHelper with casts. A field of another
     * type throws ClassCastException.
     */
    override fun createVideoRenderer(videoRendererConfig: OpenHelperConfiguration): OpenHelper = FrameworkOpenHelper(videoRendererConfig.context as Context?, videoRendererConfig.name as String?, videoRendererConfig.callback as OpenHelperCallback?, videoRendererConfig.useNoBackupDirectory, videoRendererConfig.allowDataLossOnRecovery)

    @Throws(IOException::class)
    override fun configureCodec(mediaCodecConfig: p_2): CodecAdapter {
        var mCodec: MediaCodec? = null
        // On success the try returns the adapter directly. Each catch arm instead yields its
        // exception as e11, so the release-and-rethrow code below runs only on failure.
        val e11: Exception = try {
            mCodec = createCodec(mediaCodecConfig);

            Trace.beginSection("configureCodec")
            // The flag is 8 only with no output surface, detached-surface support and SDK 35 or
            // later. For example, e = null, supported = true and SDK 35 gives 8, while any
            // non-null surface gives 0.
            mCodec.configure(mediaCodecConfig.c as MediaFormat?, mediaCodecConfig.e as Surface?, mediaCodecConfig.f as MediaCrypto?, if (mediaCodecConfig.e == null && (mediaCodecConfig.b as CodecInfo).detachedSurfaceSupported && AppInfo.SDK_INT >= 35) 8 else 0)
            Trace.endSection()
            Trace.beginSection("startCodec")
            mCodec.start()
            Trace.endSection()

            return SyncCodecAdapter(mCodec, mediaCodecConfig.g as SessionRecorder?)
        } catch (e: IOException) {
            e
        } catch (e2: RuntimeException) {
            e2
        }
        // mCodec is still null if createCodec itself threw, so only a codec that was created and
        // then failed to configure or start is released.
        mCodec?.release()
        throw e11
    }

    override fun onDiagnosticReceived(code: Int, data: Any?) {
        // Only the code's name is logged; data is ignored.
        Log.d("ProfileInstaller", diagnosticName(code))
    }

    /**
     * The cast throws ClassCastException for anything but a ListPreference, so this provider must
     * be attached only to list preferences.
     */
    override fun provideSummary(preference: Preference): CharSequence? {
        preference as ListPreference
        // An empty selected entry returns the string resource; otherwise the selected entry is
        // returned.
        return if (TextUtils.isEmpty(preference.entry)) preference.context.getString(2131886310) else preference.entry
    }

    override fun onError(exception: GraphException) {
        Log.e("Profile", "Got unexpected exception: $exception")
    }

    /**
     * Code 9 and unknown codes map to an empty message. Codes 6, 7 and 8 are logged as errors with
     * throwable attached, and that value must be a Throwable or null.
     */
    override fun onResultReceived(resultCode: Int, throwable: Any?) {
        val message: String = when (resultCode) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        // All codes other than 6, 7 and 8, including successes and unknown codes, are only
        // debug-logged.
        if (resultCode != 6 && resultCode != 7 && resultCode != 8) {
            Log.d("ProfileInstaller", message)
            return
        }
        Log.e("ProfileInstaller", message, throwable as Throwable?)
    }

    /**
     * Each call builds a new ActivityTracker and hands back its listener.
     */
    override fun create(viewDataBinding: ViewDataBinding?, localFieldId: Int, referenceQueue: ReferenceQueue<ViewDataBinding>?): WeakListener<*>? = ActivityTracker(viewDataBinding, localFieldId, referenceQueue).listener as WeakListener<*>?

    fun serializeList(list: List<*>?): String
    {
        // Uses Java serialization, so every element must be Serializable. Otherwise
        // NotSerializableException, an IOException, is rethrown unchecked. A null list still
        // serializes to a non-empty string. Flag 0 is Base64.DEFAULT, whose output contains line
        // breaks.
        return try
        {
            val byteArrayOutputStream = ByteArrayOutputStream()
            val objectOutputStream = ObjectOutputStream(byteArrayOutputStream)
            objectOutputStream.writeObject(list)
            objectOutputStream.flush()
            Base64.encodeToString(byteArrayOutputStream.toByteArray(), 0)
        }
        catch (e: IOException)
        {
            throw RuntimeException(e)
        }
    }

    /**
     * Always throws.
     */
    override fun throwUnsupported() { throw UnsupportedOperationException() }

    /**
     * Double-checked lazy creation. The unlocked read is the fast path once the holder exists, and
     * the second read under the lock keeps two racing threads from each storing a new holder.
     */
    val sharedInstance: CacheHolder
        get() {
            val current: CacheHolder? = CacheHolder.instance
            if (current != null) {
                return current
            }
            return synchronized(this) {
                var created: CacheHolder? = CacheHolder.instance
                if (created == null) {
                    // The broadcast manager is bound to the SDK's application context, not to any
                    // caller's context.
                    val broadcastManager: BroadcastManager = BroadcastManager.getInstance(SdkConfig.getApplicationContext())
                    val tokenCache = TokenCache()
                    created = CacheHolder(broadcastManager, tokenCache)
                    CacheHolder.instance = created
                }
                created
            }
        }

    /**
     * Always throws, so this output cannot accept a seek map.
     */
    override fun setup(seekMap: SeekMap) { throw UnsupportedOperationException() }

    /**
     * Every lookup yields null.
     */
    override fun lookupResult(request: LookupRequest): Any? = null

    /**
     * Scroll-limit events are ignored.
     */
    override fun onScrollLimit(position: Int, which: Int, limit: Int, reached: Boolean) {}

    /**
     * The decoded message is discarded and reply is not invoked here.
     */
    override fun processBuffer(buffer: ByteBuffer?, reply: ReplyCallback?) {
        BufferCodec.decodeMessage(buffer)
    }

    override fun onScrollProgress(position: Int, which: Int, limit: Int, progress: Int) {}

    /**
     * Always throws, so no track output can be created through this bridge.
     */
    override fun createBuffer(id: Int, type: Int): TrackOutput { throw UnsupportedOperationException() }
}
