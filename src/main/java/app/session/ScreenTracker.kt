/*
 * Tracks screen context for a recording session in one of two modes chosen by the constructor,
 * reusing the same untyped fields for both. In mode 0, currentSnapshot and stableSnapshot hold
 * ScreenContext objects in atomic references and transitionStartNs holds the start time of an
 * unfinished transition. startSession seeds both contexts, onScreenTransitionStart replaces only
 * the current one with an incomplete context, and onScreenChanged writes one complete context to
 * both and clears the transition time. In mode 1 the fields hold a session file directory, its
 * FileRetentionPolicy and two file writers, and the file methods pick files to hand back or
 * delete. Methods of one mode must not be called in the other, because their casts then fail.
 */
package app.session

import android.app.Activity
import android.os.Build
import android.os.SystemClock
import androidx.fragment.app.Fragment
import com.uxcam.screenaction.log.Verbose
import retention.FileRetentionPolicy
import storage.SessionFileWriter
import storage.SessionFileWriter2
import model.ViewRootData
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.time.Clock
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

class ScreenTracker : Closeable {
    /**
     * 0 after the screen-context constructor, 1 after the directory constructor; close branches on
     * it.
     */
    val mode: Int
    /**
     * SessionRepository in mode 0, whose activityInfo decides whether overlays are collected;
     * directory File in mode 1, listed by findOldestSessionFile.
     */
    val dataSource: Any?
    val currentSnapshot: Any?
    var stableSnapshot: Any? = null

    /**
     * Mode 0: AtomicLong with the elapsedRealtimeNanos at which a pending transition began, or -1
     * when none. Mode 1: a SessionFileWriter2 or null.
     */
    var transitionStartNs: Any? = null

    /**
     * Both snapshot references start null and the transition time at -1, so currentSession builds
     * a default context if it is read before startSession.
     */
    constructor(screenTagManager: FragmentScreenTracker, sessionRepository: SessionRepository) {
        mode = 0
        this.dataSource = sessionRepository
        this.currentSnapshot = AtomicReference<ScreenContext>()
        this.stableSnapshot = AtomicReference<ScreenContext>()
        this.transitionStartNs = AtomicLong(-1)
    }


    /**
     * stableSnapshot and transitionStartNs stay null here; close and the file methods treat a null
     * writer as absent.
     */
    constructor(directory: File?, retentionPolicy: FileRetentionPolicy?) {
        mode = 1
        dataSource = directory
        currentSnapshot = retentionPolicy
    }

    /**
     * Mode 0 drops the current context and resets the transition time but keeps the stable
     * context; mode 1 closes both writers while holding this instance's lock.
     */
    override fun close() {
        when (mode) {

            0 -> {
                (currentSnapshot as AtomicReference<Any?>).set(null)
                (transitionStartNs as AtomicLong).set(-1)
                return
            }

            else -> {
                synchronized(this) {
                    (stableSnapshot as SessionFileWriter?)?.close()
                    (transitionStartNs as SessionFileWriter2?)?.close()
                }
            }

        }
    }

    /**
     * contextId is the latest epoch of the resolved FactLog, or 0 when that is null, and epoch
     * becomes sessionEpoch. Both snapshots get the same unknown, complete context, stable from the
     * same instant, and any pending transition is cleared.
     */
    fun startSession(epoch: Long) {
        // Monotonic time since boot, so validFromNs and stableFromNs compare with other
        // elapsedRealtime values; taggedAt uses wall-clock milliseconds instead.
        val timestampNs = SystemClock.elapsedRealtimeNanos()
        val contextId = (ServiceFactory.serviceResolver() as FactLog?).let { eventHub ->
            eventHub?.getLatestEpoch()
        } ?: 0L

        val initialScreen = ScreenInfo(
            screenName = "unknown",
            activityId = 0,
            isUserTagged = false,
            isFragment = false,
            isDialog = false,
            isCompose = false,
            taggingMode = TrackingMode.AUTO,
            taggedAt = System.currentTimeMillis(),
            isComplete = true
        )

        val initialContext = ScreenContext(
            contextId = contextId,
            primaryScreen = initialScreen,
            overlayScreens = emptyList(),
            validFromNs = timestampNs,
            stableFromNs = timestampNs,
            sessionEpoch = epoch
        )

        (currentSnapshot as AtomicReference<ScreenContext>).set(initialContext)
        (stableSnapshot as AtomicReference<ScreenContext>).set(initialContext)
        (transitionStartNs as AtomicLong).set(-1)

    }

    /**
     * Only currentSnapshot changes, so stableSnapshot still serves the last completed screen while
     * the transition runs. sessionEpoch comes from SessionLifecycle, or 0 without an instance;
     * fromScreen is used only in the log line.
     */
    fun onScreenTransitionStart(newContextId: Long, fromScreen: String, toScreen: String) {
        val timestampNs = SystemClock.elapsedRealtimeNanos()
        val sessionEpoch =
            (SessionLifecycle.instance)?.epoch?.get() ?: 0L

        val transitionContext = ScreenContext(
            contextId = newContextId,
            primaryScreen = ScreenInfo(
                screenName = toScreen, // Placeholder until transition completes
                activityId = 0,
                isUserTagged = false,
                isFragment = false,
                isDialog = false,
                isCompose = false,
                taggingMode = TrackingMode.AUTO,
                taggedAt = System.currentTimeMillis(),
                isComplete = false // Key marker: this is still changing
            ),
            overlayScreens = emptyList(),
            validFromNs = timestampNs,
            stableFromNs = null, // Not stable yet
            sessionEpoch = sessionEpoch
        )

        (currentSnapshot as AtomicReference<ScreenContext>).set(transitionContext)
        (transitionStartNs as AtomicLong).set(timestampNs)

        val logTag = Verbose.LogTag.DEFAULT
        // Logs only when both verbose and debug flags are on; an Exception thrown while logging is
        // printed and swallowed so tracking continues.
        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
            try {
                Verbose.logInternal(
                    "[VIDEO_SCREEN_CHANGE] Screen transition starting: $fromScreen → $toScreen, contextId=$newContextId, timestampNs=$timestampNs, state=TRANSITIONING",
                    Verbose.LogLevel.DEBUG,
                    logTag
                )
            } catch (e: Exception) {
                e.printStackTrace()

            }
        }
    }

    /**
     * Clears the pending transition first, builds the primary screen, collects overlay windows,
     * then stores one stable context as both current and stable.
     */
    fun onScreenChanged(screen: ScreenTag, activity: Activity, newContextId: Long) {
        val timestampNs = SystemClock.elapsedRealtimeNanos()
        (transitionStartNs as AtomicLong).set(-1L)
        // Ties every ScreenInfo of this call to the activity instance by identity hash rather than
        // by reference.
        val activityId = System.identityHashCode(activity)
        val isUserTagged = screen.isUserTagged
        val isFragment = screen.isFragment
        // User tagging wins over fragment detection: a screen that is both gets MANUAL.
        val trackingMode = when {
            isUserTagged -> TrackingMode.MANUAL
            isFragment -> TrackingMode.AUTO_FRAGMENT
            else -> TrackingMode.AUTO
        }
        val screenInfo = ScreenInfo(
            screenName = screen.name,
            activityId = activityId,
            isUserTagged = isUserTagged,
            isFragment = isFragment,
            isDialog = false,
            isCompose = false,
            taggingMode = trackingMode,
            taggedAt = System.currentTimeMillis(),
            isComplete = true
        )

        // Any Throwable during overlay discovery, including a null view-root list reaching the !!
        // operator, yields no overlays instead of failing the screen change.
        val overlays: List<ScreenInfo> = try {
            val viewRootsProvider = AppComponent.getInstance().getViewRootsProvider()
            // No overlays are collected while the repository has no activityInfo.
            if ((dataSource as SessionRepository).activityInfo == null) {
                emptyList()
            } else {
                // Falls back to 1080 if reading the display metrics throws.
                val widthPixels = try {
                    activity.resources.displayMetrics.widthPixels
                } catch (e: Throwable) {
                    1080
                }
                viewRootsProvider.getViewRoots(activity, widthPixels)!!
                    // Only sub-window roots are considered as overlays
                    .filter { root ->
                        val type = root.layoutParams.type
                        // Same as type >= 1000, since 1002 already passes that test; for example
                        // type 1 is dropped while 1000 and 2005 are kept. Roots for which
                        // describeView returns null are then dropped by mapNotNull.
                        !(type < 1000 && type != 1002)
                    }
                    .mapNotNull { root ->
                        describeView(root)?.let { name ->
                            val overlayFragment = try {
                                root.view.getTag(android.R.id.content) is Fragment
                            } catch (e: Throwable) {
                                false
                            }
                            val type = root.layoutParams.type
                            // isDialog covers types 1000 to 1003 inclusive; for example a type
                            // 2005 root stays an overlay with isDialog false.
                            val isDialog = type in 1000..1003
                            val isCompose = try {
                                val className = root.view.javaClass.name
                                // The case-insensitive test matches any class name containing
                                // compose.
                                className.contains("compose", ignoreCase = true) ||
                                        className.contains("ComposeView")
                            } catch (e: Throwable) {
                                false
                            }
                            ScreenInfo(
                                screenName = name,
                                activityId = System.identityHashCode(activity),
                                isUserTagged = false,
                                isFragment = overlayFragment,
                                isDialog = isDialog,
                                isCompose = isCompose,
                                taggingMode = TrackingMode.AUTO,
                                taggedAt = System.currentTimeMillis(),
                                isComplete = true
                            )
                        }
                    }
            }
        } catch (e: Throwable) {
            emptyList()
        }

        // A completed change is stable from the moment it is recorded, so validFromNs and
        // stableFromNs are equal.
        val stableFromNs: Long = timestampNs
        val sessionEpoch =
            (SessionLifecycle.instance)?.epoch?.get() ?: 0L
        // Both references receive this same object, so current and stable stay identical until the
        // next transition start.
        val stableContext = ScreenContext(
            contextId = newContextId,
            primaryScreen = screenInfo,
            overlayScreens = overlays,
            validFromNs = timestampNs,
            stableFromNs = stableFromNs,
            sessionEpoch = sessionEpoch
        )
        (currentSnapshot as AtomicReference<ScreenContext>).set(stableContext)
        (stableSnapshot as AtomicReference<ScreenContext>).set(stableContext)

        val logTag = Verbose.LogTag.DEFAULT
        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
            try {
                Verbose.logInternal(
                    "[VIDEO_SCREEN_CHANGE] Screen transition completed: screen=${screen.name}, contextId=$newContextId, timestampNs=$timestampNs, validFromNs=$timestampNs, stableFromNs=$stableFromNs, state=STABLE",
                    Verbose.LogLevel.DEBUG,
                    logTag
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Without a current context, for example before startSession or after a mode-0 close, builds
     * an unknown complete context like startSession's but with sessionEpoch taken from
     * SessionLifecycle. It stores that context as current and as stable only if stable is still
     * null.
     */
    val currentSession: ScreenContext?
        get() {
            val currentContext = (currentSnapshot as AtomicReference<ScreenContext?>).get()
            if (currentContext == null) {
                // Reads again in case another thread stored a context after the first read.
                val latestContext = (currentSnapshot as AtomicReference<ScreenContext?>).get()
                if (latestContext != null) {
                    return latestContext
                }
                // Bootstrap initial state
                val sessionEpoch =
                    (SessionLifecycle.instance)?.epoch?.get() ?: 0L
                val timestampNs = SystemClock.elapsedRealtimeNanos()
                val contextId = (ServiceFactory.serviceResolver() as FactLog?)
                    ?.getLatestEpoch() ?: 0L
                val initialScreen = ScreenInfo(
                    screenName = "unknown",
                    activityId = 0,
                    isUserTagged = false,
                    isFragment = false,
                    isDialog = false,
                    isCompose = false,
                    taggingMode = TrackingMode.AUTO,
                    taggedAt = System.currentTimeMillis(),
                    isComplete = true
                )

                val initialContext = ScreenContext(
                    contextId = contextId,
                    primaryScreen = initialScreen,
                    overlayScreens = emptyList(),
                    validFromNs = timestampNs,
                    stableFromNs = timestampNs,
                    sessionEpoch = sessionEpoch
                )

                (currentSnapshot as AtomicReference<ScreenContext?>).set(initialContext)
                val cas = (stableSnapshot as AtomicReference<ScreenContext?>)
                // Only set if stable is still null (atomic CAS)
                while (!cas.compareAndSet(null, initialContext)) {
                    // compareAndSet fails when a stable context already exists, and this check
                    // then ends the loop, so an existing stable context, such as one kept through
                    // close, is never replaced.
                    if (cas.get() != null) break
                }
                return initialContext
            }

            return currentContext
        }


    fun findOldestSessionFile(): File? {
        val instant = Clock.systemUTC().instant()
        // Holds epoch milliseconds, not nanoseconds: seconds and nanos are summed as nanoseconds
        // and then converted down.
        val nanoTimestamp = TimeUnit.NANOSECONDS.toMillis(
            TimeUnit.SECONDS.toNanos(instant.epochSecond) + instant.nano
        )
        var oldest: File? = null;
        // Every file name must parse as a Long, or toLong throws NumberFormatException. A null
        // listing means no candidates and a null result. Example: name 1000 with offsets 500 and
        // 2000 qualifies for any now from 1500 to 3000.
        var oldestTs = Long.MAX_VALUE
        (dataSource as File).listFiles()?.forEach { f ->
            val ts: Long = f.name.toLong()
            if (nanoTimestamp >= ts + (currentSnapshot as FileRetentionPolicy).startOffsetMillis
                &&
                nanoTimestamp <= ts + (currentSnapshot as FileRetentionPolicy).endOffsetMillis
            ) {
                // Among qualifying files, the smallest name value wins.
                if (oldest == null || ts < oldestTs) {
                    oldest = f
                    oldestTs = ts
                }
            }
        }
        // If the mode-1 SessionFileWriter2 writes to the chosen file, it is closed before the file
        // is returned.
        oldest?.let { file ->
            (transitionStartNs as SessionFileWriter2?)?.apply {
                if (file == this.file) {
                    close()
                }
            }
        }
        return oldest
    }



    /**
     * Deletes one file when the summed sizes plus one MiB of headroom exceed 10 MiB, that is when
     * the total is above 9 MiB (9,437,184 bytes); for example 9.5 MiB of files triggers a
     * deletion.
     */
    fun enforceStorageLimit(files: Array<File>) {
        val totalFileSize =
            files.fold(0) { total, file ->
                total + file.length().toInt()   // convert Long to Int
            }

        // 1 MB == 1 024 * 1 024 bytes
        val oneMiB = 1024 * 1024

        // A limit can only be reached with at least one file, so oldest is non-null below whenever
        // this is true.
        val limitReached = (totalFileSize + oneMiB) > (10 * oneMiB)

        if(limitReached)
        {
            var oldest:File? = null;
            if(files.size > 0)
            {
                // Picks the name that sorts first as text: "100" comes before "200", and "1000"
                // comes before "999".
                for (file in files) {
                    // Pick the first file as oldest if none chosen yet
                    if (oldest == null) {
                        oldest  = file
                        continue
                    }

                    // Compare file names lexicographically
                    val comparison = file.name.compareTo(oldest.name)
                    if (comparison < 0) {
                        // current.name sorts before oldest.name
                        oldest  = file
                    }
                }
            }

            // Only one file is removed per call, even if the total stays above the limit.
            val fileToDelete = oldest as File
            // Close writer if it's using this file
            val writer = stableSnapshot as SessionFileWriter?
            if (writer != null && fileToDelete == writer.file) {
                writer.close()
            }
            // A failed delete raises IOException rather than being ignored.
            if (!fileToDelete.delete()) {
                throw IOException("Could not delete the file: $fileToDelete")
            }
        }
    }

    companion object {

        /**
         * Name priority: a Fragment tagged on android.R.id.content (its tag, else its class simple
         * name), then a non-blank contentDescription, then on API 28+ a non-blank
         * accessibilityPaneTitle, then the class simple name. Returns null for a blank class name
         * or exactly "View", so such roots yield no overlay.
         */
        @JvmStatic
        fun describeView(vr: ViewRootData): String? {
            val v = vr.view
            // Object tagged on the content id
            try {
                val tag = v.getTag(android.R.id.content)
                if (tag is Fragment) {
                    return tag.tag ?: tag.javaClass.simpleName
                }
            } catch (e: Throwable) {
            }
            // contentDescription
            v.contentDescription?.takeIf { it.isNotBlank() }?.let { return it.toString() }
            // paneTitle (API 28+)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                v.accessibilityPaneTitle?.takeIf { it.isNotBlank() }?.let { return it.toString() }
            }
            // Fallback: drop generic “View”
            val simple = v.javaClass.simpleName.ifBlank { return null }
            return simple.takeUnless { it == "View" }
        }

    }
}
