/*
 * Wraps one untyped target object and implements many unrelated interfaces, and each method casts
 * target to the type it needs before forwarding to it. The constructor overloads pick that target:
 * the argument itself, a new wrapper around a window-insets controller or a view, or an object
 * chosen by an integer code. The methods form separate groups that work on tile overlay options, a
 * lock-guarded connection client, an I0.s_2 instance, a swipe-dismiss behavior, pointer icons and
 * a shared-preferences counter. Only the group that matches the target's runtime type can be
 * called; any other group throws on its cast.
 */
package app.delegate

import A0.j

import C0.w_2

import C9.Q_2
import C9.S_2
import C9.x_2

import I0.E_2

import N0.f0_2

import R.B_2

import S8.Q2_2

import T9.F0_2

import V3.H_2
import V3.Y

import android.content.Context
import androidx.concurrent.futures.ResolvableFuture
import androidx.media3.common.C
import app.context.AppContext
import app.core.ActivityTracker
import app.core.ComponentHolder
import app.session.AppComponent as y1_2
import app.session.ClockHolder
import app.session.PipelineContext
import app.session.RecordingSession
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.PointerIcon
import android.view.View
import android.view.WindowInsetsController

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import behavior.SwipeDismissBehavior
import com.uxcam.screenaction.log.Verbose

import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.BindException
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference

import kotlin.coroutines.coroutineContext

import com.google.common.collect.ImmutableList

/**
 * target is the single delegate that every method casts. It is public and mutable, so a target of
 * the wrong type only shows up as an exception when a method is called.
 */
open class DelegatingHandler(@JvmField var target: Any?) : z0.i_2, Q_2, z3.b_2<Any>, R0.j, f0_2, S.o_2,
    OnCompleteListener<Any?>, Q2_2, kotlinx.coroutines.flow.Flow<Any?>, F0_2, H_2 {
    constructor() : this(null)

    constructor(preferenceHelper: AppContext) : this(preferenceHelper as Any?)
    
    /**
     * The non-null check runs inside also, so it happens before the primary constructor stores the
     * value.
     */
    constructor(delegate: k4.a_2) : this(delegate.also {
        Preconditions.checkNotNull(it)
    } as Any?)
    /**
     * The target becomes a new B_2(15, null) with its w field set to the controller, not the
     * controller itself.
     */
    constructor(controller: WindowInsetsController) : this(B_2(15, null).also {
        it.w = controller
    })

    /**
     * The integer code chooses the target: 19 gives a new MutableSharedFlow, 20 gives the shared
     * component's screen tag manager, and 26 gives a new TileOverlayOptions. Any other value
     * leaves target null, so every casting method then throws.
     */
    constructor(i: Int) : this(
        when (i) {
            19 -> kotlinx.coroutines.flow.MutableSharedFlow<Any?>()
            20 -> {
                // Lazily creates the shared instance with double-checked locking.
                var component: y1_2? = y1_2.instance
                if (component == null) {
                    synchronized(y1_2::class.java) {
                        // Reading the instance again inside the lock means that when two threads
                        // both see null, only the first one creates the component.
                        component = y1_2.instance
                        if (component == null) {
                            // Both helper singletons are created on first use under the same class
                            // lock and then handed to the new component.
                            if (ActivityTracker.instance == null) {
                                ActivityTracker.instance = ActivityTracker()
                            }
                            val primary = ActivityTracker.instance!!
                            if (ClockHolder.instance == null) {
                                ClockHolder.instance = ClockHolder()
                            }
                            val secondary = ClockHolder.instance!!
                            component = y1_2(primary, secondary)
                            y1_2.instance = component
                        }
                    }
                }
                // The target is the manager returned by the component, not the component itself.
                component!!.getScreenTagManager()
            }
            26 -> TileOverlayOptions()
            else -> null
        })

    /**
     * On API 30 and above the target is a B_2 with its v field set to the view; older versions use
     * b6.c_2(15, view).
     */
    constructor(view: View) : this(
        (if (Build.VERSION.SDK_INT >= 30) B_2(15, view).also { it.v = view }
        else
            b6.c_2(
                15,
                view
            ))
    )
    /**
     * At runtime a suspend lambda with one parameter is a Function2 (argument plus continuation),
     * which is the shape collect casts target to.
     */
    constructor(function: Function2<*, *, *>) : this(function as Any?)

    /**
     * Always answers true, whatever the target is.
     */
    override fun x(): Boolean {
        return true
    }

    companion object {
        @JvmStatic
        fun fromFile(file: File): s0.l_2 {
            val fileName = file.name
            val link = if (file.exists()) {
                a9.a_2.g(file)
            } else {
                null
            }?.takeIf { it.isNotEmpty() }

            // Type 2 when a non-empty link was read from the file, otherwise 3.
            val type = if (fileName.isNotEmpty()) {
                if (link != null) 2 else 3
            } else {
                3
            }

            // The File is kept in the entry, and moveFile later deletes under it when d equals 2,
            // the code given here to a named file with a link.
            return s0.l_2(fileName, link, type, file)
        }
    }

    override fun a(): Long {
        // File.length returns 0 for a missing file, so a missing target reports zero instead of
        // throwing.
        return (target as File).length()
    }

    /**
     * TileOverlayOptions setters change the options in place, so the returned builder can be
     * ignored.
     */
    override fun setVisible(visible: Boolean) {
        (target as TileOverlayOptions).visible(visible)
    }

    /**
     * There are three outcomes. If h0 is false, the error is stored in Z and w is returned. If h0
     * is true and the cause is a BindException, j0 is incremented and v is returned while the old
     * count is below 3. Any other error is wrapped in a w_2 together with the loadable's URI
     * string, stored in a0, and w is returned.
     */
    override fun A(loadable: R0.l_2?, elapsedMs: Long, durationMs: Long, error: IOException, errorCount: Int): C1.f_2 {
        val dataLoadable = loadable as I0.f_2
        val period: I0.s_2 = target as I0.s_2
        if (!period.h0) {
            period.Z = error
        } else if (error.cause is BindException) {
            val attempts: Int = period.j0
            period.j0 = attempts + 1
            // Worked case: with j0 at 2 the counter becomes 3 and v is returned; on the next call
            // j0 is 3, becomes 4, and the method falls through to w.
            if (attempts < 3) {
                return R0.o_2.v
            }
        } else {
            period.a0 = w_2(
                dataLoadable.e.b.toString(),
                error
            )
        }
        return R0.o_2.w
    }

    /**
     * B, C and d ignore their arguments and return the constants 0, 1 and 0.
     */
    override fun B(): Long {
        return 0
    }

    override fun C(position: Long): Long {
        return 1
    }

    override fun d(position: Long): Long {
        return 0
    }

    /**
     * The position is ignored and the target itself is returned.
     */
    override fun j(position: Long): j {
        return target as j
    }

    /**
     * Dismisses only when behavior.s accepts the view, and otherwise returns false. Layout
     * direction 1 is right-to-left. With direction code 0 under RTL, or code 1 under LTR, the view
     * moves left by its width; otherwise it moves right. For example, width 300 with code 0 under
     * LTR gives an offset of +300.
     */
    override fun e(view: View): Boolean {
        val behavior = target as SwipeDismissBehavior<*>
        return if (behavior.s(view)) {
            val isRtl = view.layoutDirection == 1
            val swipeDirection = behavior.d
            val distanceToDismiss =
                if (swipeDirection == 0 && isRtl || swipeDirection == 1 && !isRtl) {
                    -view.width
                } else {
                    view.width
                }
            view.offsetLeftAndRight(distanceToDismiss)
            view.alpha = 0f
            behavior.listener?.onDismiss(view)
            true
        } else {
            false
        }
    }

    /**
     * i always returns TIME_UNSET, f returns the duration unchanged, h and n return 0, and D
     * returns 1. None of them use the position.
     */
    override fun i(position: Long, duration: Long): Long {
        return C.TIME_UNSET
    }

    override fun f(position: Long, duration: Long): Long {
        return duration
    }

    override fun h(position: Long, duration: Long): Long {
        return 0
    }

    override fun n(position: Long, duration: Long): Long {
        return 0
    }

    override fun D(position: Long, duration: Long): Long {
        return 1
    }

    fun setException(exception: Exception?) {
        // Forwards the exception to the wrapped ResolvableFuture, which completes that future
        // exceptionally.
        val future = target as ResolvableFuture<Any?>
        future.setException(exception as Throwable)
    }

    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Any?>) {
        // SafeCollector binds the collector to the caller's coroutine context. The finally block
        // releases its intercepted continuation even when the target block throws.
        val safeCollector = kotlinx.coroutines.flow.internal.SafeCollector(collector, coroutineContext)
        try {
            (target as suspend (kotlinx.coroutines.flow.internal.SafeCollector<Any?>) -> Unit).invoke(safeCollector)
        } finally {
            safeCollector.releaseIntercepted()
        }
    }

    /**
     * Records success in p and calls j while holding r; the finally block releases r even if j
     * throws.
     */
    override fun p(bundle: Bundle?) {
        val apiClient: Y = target as Y
        apiClient.r.lock()
        try {
            apiClient.p = ConnectionResult.RESULT_SUCCESS
            apiClient.j()
        } finally {
            apiClient.r.unlock()
        }
    }

    /**
     * Alternates on q. When q is false it sets q and reports the suspension to i. When q is true
     * it clears q, forwards the cause to g.l, and clears p and o. lock and heldLock refer to the
     * same object r.
     */
    override fun l(cause: Int) {
        val apiClient: Y = target as Y
        val lock = apiClient.r
        val heldLock = apiClient.r
        lock.lock()
        try {
            if (apiClient.q) {
                apiClient.q = false
                apiClient.g.l(cause)
                apiClient.p = null
                apiClient.o = null
            } else {
                apiClient.q = true
                apiClient.i.onConnectionSuspended(cause)
            }
        } finally {
            heldLock.unlock()
        }
    }

    /**
     * Works like p but stores the given result, which may be a failure, before calling j under the
     * same lock.
     */
    override fun r(result: ConnectionResult) {
        val apiClient: Y = target as Y
        apiClient.r.lock()
        try {
            apiClient.p = result
            apiClient.j()
        } finally {
            apiClient.r.unlock()
        }
    }

    /**
     * m clears S_2.b and k sets it, so the two work as a pair.
     */
    override fun m() {
        (target as S_2).b = null
    }

    /**
     * checkArgument throws IllegalArgumentException for values such as 1.5 or -0.1. NaN also
     * fails, because every comparison with NaN is false.
     */
    override fun c(transparency: Float) {
        val options: TileOverlayOptions = target as TileOverlayOptions
        Preconditions.checkArgument(
            transparency >= 0.0f && transparency <= 1.0f,
            "Transparency must be in the range [0..1]"
        )
        options.transparency(transparency)
    }

    override fun g(fadeIn: Boolean) {
        (target as TileOverlayOptions).fadeIn(fadeIn)
    }

    override fun b(zIndex: Float) {
        (target as TileOverlayOptions).zIndex(zIndex)
    }

    override fun k(b: io.flutter.embedding.engine.renderer.k_2?) {
        (target as S_2).b = b
    }
    /**
     * The target provides a Context, and its package name is returned. A null name becomes a
     * NullPointerException carrying the provider message.
     */
    override fun get(): Any {
        val packageName = ((target as sb.a_2<*>).get() as Context).packageName
            ?: throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
        return packageName
    }

    /** The tagging pipeline this handler delegates to, when its target is one. */
    fun tagPipeline(): tracking.TagPipeline? = getCurrentState()?.let { tracking.TagPipeline(it.screenContextProvider, null) }

    /**
     * Reads the current value of the recorder's AtomicReference. If nothing is set, this returns
     * null, and tagPipeline then returns null as well.
     */
    internal fun getCurrentState(): PipelineContext? {
        return ((target as app.recording.SessionRecorder).first as AtomicReference<*>).get() as PipelineContext?
    }

    /**
     * If the weakly held object has been collected, the call does nothing.
     */
    fun notifyReady() {
        (target as WeakReference<V3.v_2?>).get()?.j()
    }

    /**
     * The source file is always set on the session. The session is saved only when the link is
     * non-empty and differs from manifest.text, and the save happens before any deletion.
     */
    fun moveFile(entry: s0.l_2, manifest: RecordingSession) {
        val store = target as ComponentHolder
        val name = manifest.id

        val file = entry.v as File
        val link = entry.i as String?

        manifest.setSourceFile(file)

        if (link != null && !link.isEmpty() && link != manifest.text) {
            store.saveSession(
                name,
                link,
                file
            )
        }
        if (entry.d == 2) {
            ComponentHolder.deleteFilesIn(file)
        }
    }

    /**
     * Posts an I0.p_2 with code 1 to handler e, so that work runs later on the handler's thread. A
     * null e makes the !! throw.
     */
    override fun s() {
        val period = target as I0.s_2
        period.e!!.post(
            I0.p_2(
                period,
                1
            )
        )
    }
    /**
     * ImageDecoder needs API 28 or above. An IOException is logged and turned into a null result,
     * while other exceptions propagate. G9.a_2 receives this handler as its argument.
     */
    fun decodeImage(buffer: ByteBuffer, descriptor: G9.d_2?): Bitmap? {
        val source = ImageDecoder.createSource(buffer)
        try {
            return ImageDecoder.decodeBitmap(source,
                G9.a_2(this))
        } catch (e: IOException) {
            Log.e(
                "FlutterImageDecoderImplDefault",
                "Failed to decode image",
                e
            )
        }
        return null
    }

    fun setCursor(kind: String?) {
        val view = (target as q2.e_2).e as P9.b_2
        // The cursor name to icon type map is built once and shared.
        if (q2.e_2.v == null) {
            val map = P9.a_2()
            map.put("alias", PointerIcon.TYPE_ALIAS)
            map.put("allScroll", PointerIcon.TYPE_ALL_SCROLL)
            map.put("basic", PointerIcon.TYPE_ARROW)
            map.put("cell", PointerIcon.TYPE_CELL)
            map.put("click", PointerIcon.TYPE_HAND)
            map.put("contextMenu", PointerIcon.TYPE_CONTEXT_MENU)
            map.put("copy", PointerIcon.TYPE_COPY)
            map.put("forbidden", PointerIcon.TYPE_NO_DROP)
            map.put("grab", PointerIcon.TYPE_GRAB)
            map.put("grabbing", PointerIcon.TYPE_GRABBING)
            map.put("help", PointerIcon.TYPE_HELP)
            // Several names share one icon type; for example, move and allScroll both map to
            // TYPE_ALL_SCROLL.
            map.put("move", PointerIcon.TYPE_ALL_SCROLL)
            map.put("none", PointerIcon.TYPE_NULL)
            map.put("noDrop", PointerIcon.TYPE_NO_DROP)
            map.put("precise", PointerIcon.TYPE_CROSSHAIR)
            map.put("text", PointerIcon.TYPE_TEXT)
            map.put("resizeColumn", PointerIcon.TYPE_HORIZONTAL_DOUBLE_ARROW)
            map.put("resizeDown", PointerIcon.TYPE_VERTICAL_DOUBLE_ARROW)
            map.put("resizeUpLeft", PointerIcon.TYPE_TOP_RIGHT_DIAGONAL_DOUBLE_ARROW)
            map.put(
                "resizeDownRight",
                PointerIcon.TYPE_TOP_LEFT_DIAGONAL_DOUBLE_ARROW
            )
            map.put(
                "resizeLeft",
                PointerIcon.TYPE_HORIZONTAL_DOUBLE_ARROW
            )
            map.put(
                "resizeLeftRight",
                PointerIcon.TYPE_HORIZONTAL_DOUBLE_ARROW
            )
            map.put(
                "resizeRight",
                PointerIcon.TYPE_HORIZONTAL_DOUBLE_ARROW
            )
            map.put("resizeRow", PointerIcon.TYPE_VERTICAL_DOUBLE_ARROW)
            map.put("resizeUp", PointerIcon.TYPE_VERTICAL_DOUBLE_ARROW)
            map.put("resizeUpDown", PointerIcon.TYPE_VERTICAL_DOUBLE_ARROW)
            map.put(
                "resizeUpLeft",
                PointerIcon.TYPE_TOP_LEFT_DIAGONAL_DOUBLE_ARROW
            )
            map.put(
                "resizeUpRight",
                PointerIcon.TYPE_TOP_RIGHT_DIAGONAL_DOUBLE_ARROW
            )
            map.put(
                "resizeUpLeftDownRight",
                PointerIcon.TYPE_TOP_LEFT_DIAGONAL_DOUBLE_ARROW
            )
            map.put(
                "resizeUpRightDownLeft",
                PointerIcon.TYPE_TOP_RIGHT_DIAGONAL_DOUBLE_ARROW
            )
            map.put("verticalText", PointerIcon.TYPE_VERTICAL_TEXT)
            map.put("wait", PointerIcon.TYPE_WAIT)
            map.put("zoomIn", PointerIcon.TYPE_ZOOM_IN)
            map.put("zoomOut", PointerIcon.TYPE_ZOOM_OUT)
            q2.e_2.v = map
        }
        // A null kind, or a name that is not in the map such as "pointer", falls back to
        // TYPE_ARROW.
        val type = q2.e_2.v.getOrDefault(kind, PointerIcon.TYPE_ARROW) as Int
        view.setPointerIcon(
            PointerIcon.getSystemIcon(
                (view as x_2).context, type
            )
        )
    }

    /**
     * The cause is attached only when it is non-null, so a null e gives an IOException that
     * carries just the message.
     */
    fun setLoadError(message: String?, e: IOException?) {
        (target as I0.s_2).Z = when (e) {
            null -> IOException(message)
            else -> IOException(message, e)
        }
    }

    /**
     * The error goes into a0 unless it is an I0.u_2 while k0 is false; in that case I0.s_2.d is
     * called instead and a0 is left as it was.
     */
    fun setError(error: w_2?) {
        val period: I0.s_2 = target as I0.s_2
        if (error !is I0.u_2 || period.k0) {
            period.a0 = error
        } else {
            I0.s_2.d(period)
        }
    }

    override fun onResume() {}

    /**
     * Runs in three passes: it collects the selected paths, handles entries in U whose path was
     * not selected, and then applies each timing to the first matching reader. After that, c0, b0
     * and d0 are settled.
     */
    fun onTracksSelected(startPositionMs: Long, timings: ImmutableList<*>) {
        val paths: MutableList<String> = ArrayList(
            timings.size
        )
        for (i in 0 until timings.size) {
            paths.add(
                (timings[i] as E_2).c.path!!
            )
        }
        for (i2 in 0 until (target as I0.s_2).U.size) {
            // The same client from V is cleared and has v called once for each entry that was
            // dropped, not once in total.
            if (!paths.contains(
                    ((target as I0.s_2).U[i2] as I0.q_2).b.e.b.path
                )
            ) {
                val client: I0.v_2 = ((target as I0.s_2).V.d as I0.v_2)
                client.b0 = false
                client.v()
                if ((target as I0.s_2).i()) {
                    val period: I0.s_2 = target as I0.s_2
                    // Once this runs, c0 equals b0, so the third pass sets Z and a0 on every
                    // matched loadable, and the final step takes the branch that clears both.
                    period.f0 = true
                    // C.TIME_UNSET is used throughout as the unset marker for c0, b0 and d0.
                    period.c0 = C.TIME_UNSET
                    period.b0 = C.TIME_UNSET
                    period.d0 = C.TIME_UNSET
                }
            }
        }
        for (i3 in 0 until timings.size) {
            val timing: E_2 = timings[i3] as E_2
            val period: I0.s_2 = target as I0.s_2
            val uri: Uri = timing.c
            val readers = period.w
            var index = 0
            var loadable: I0.f_2? = null
            while (index < readers.size) {
                val reader = readers[index] as I0.r_2
                // Readers whose d flag is set are skipped, and the first reader with an equal URI
                // wins. A timing with no matching reader is ignored.
                if (!reader.d && reader.a.b.e.b == uri) {
                    loadable = reader.a.b
                    break
                }
                index++
            }
            if (loadable == null) continue

            val startTimeMs = timing.a
            if (startTimeMs != C.TIME_UNSET) {
                val trackState = loadable.W
                // The start time and the sequence number are written only while W.h is false, and
                // the start time only when it is set.
                if (!trackState.h) {
                    loadable.W.i = startTimeMs
                }
            }
            val sequenceNumber = timing.b
            val trackState = loadable.W
            if (!trackState.h) {
                loadable.W.j_2 = sequenceNumber
            }
            if ((target as I0.s_2).i()) {
                val current: I0.s_2 = target as I0.s_2
                if (current.c0 == current.b0) {
                    loadable.Z = startPositionMs
                    loadable.a0 = timing.a
                }
            }
        }
        if ((target as I0.s_2).i()) {
            val period: I0.s_2 = target as I0.s_2
            // c0 is cleared before g is called with the saved b0. When the two values are already
            // equal, both are simply reset.
            if (period.c0 != period.b0) {
                val seekPosition = period.b0
                period.c0 = C.TIME_UNSET
                period.g(seekPosition)
            } else {
                period.c0 = C.TIME_UNSET
                period.b0 = C.TIME_UNSET
            }
        } else {
            val period: I0.s_2 = target as I0.s_2
            // When i is false, a pending d0 is applied only if k0 is set, and is then cleared so
            // that it is used once.
            val pendingPosition = period.d0
            if (pendingPosition != C.TIME_UNSET && period.k0) {
                period.g(pendingPosition)
                (target as I0.s_2).d0 = C.TIME_UNSET
            }
        }
    }

    override fun u(loadable: R0.l_2?, elapsedMs: Long, durationMs: Long) {
        val dataLoadable = loadable as I0.f_2
        val period: I0.s_2 = target as I0.s_2
        // When t returns 0, the matching reader is never searched for. Instead, d is called unless
        // k0 is set.
        if (period.t() == 0L) {
            if (!period.k0) {
                I0.s_2.d(period)
            }
            return
        }
        val readers = period.w
        for (i2 in readers.indices) {
            val reader = readers[i2] as I0.r_2
            // The match uses identity (===), not equality, and only the first matching reader has
            // a called.
            if (reader.a.b === dataLoadable) {
                reader.a()
                break
            }
        }
        // d0 on v is set to 1 even when no reader matched.
        period.v.d0 = 1
    }

    override fun q(
        loadable: R0.l_2?,
        elapsedMs: Long,
        durationMs: Long,
        released: Boolean
    ) {
        // The only effect is this cast, which throws for a null loadable or one of another type.
        val dataLoadable = loadable as I0.f_2
    }

    /**
     * OnCompleteListener runs on success, failure or cancellation alike, so the latch counts down
     * once for each completed task.
     */
    override fun onComplete(task: Task<Any?>) {
        (target as CountDownLatch).countDown()
    }

    @Synchronized
    fun decrementOfflineSessionCount() {
        val sharedPrefs = (target as AppContext).a
        // With no preferences the count reads as 0, which leads to the warning branch. For
        // example, a stored 3 becomes 2.
        val currentCount = sharedPrefs?.getInt(
            "current_offline_session_count",
            0
        ) ?: 0

        if (currentCount > 0) {
            val newCount = currentCount - 1
            (target as AppContext).a?.edit()?.putInt(
                "current_offline_session_count",
                newCount
            )?.apply()

            val tag = Verbose.LogTag.DEFAULT
            // Logging runs only when both verbose and debug are enabled. Any exception from the
            // logger is printed and does not reach the caller.
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.logInternal(
                        "Decremented offline count: $currentCount → $newCount",
                        Verbose.LogLevel.DEBUG, tag
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            val tag = Verbose.LogTag.DEFAULT
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.logInternal(
                        "Attempted to decrement offline count below zero",
                        Verbose.LogLevel.WARNING, tag
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

}
