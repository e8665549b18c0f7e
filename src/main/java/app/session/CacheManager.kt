package app.session

import androidx.appcompat.widget.z1_2
import app.tracking2.SdkConfig
import app.core.ComponentHolder
import app.delegate.DelegatingHandler
import app.tasks.DispatchRunnable
import app.session.Endpoints
import app.session.DispatchTask as TimerCallback
import app.session.LogStorage as DebugFlags
import app.session.SessionUploadHandler as SessionPruner
import com.uxcam.screenaction.log.Verbose
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * Process-wide holder of one session cache, two pruning queues, a crash recovery manager and a
 * reporter that all share the same cache; obtain it through getInstance.
 */
class CacheManager {

    @JvmField val cache = ComponentHolder(17, 0.toByte())
    @JvmField val scheduler: ScheduledExecutorService =
        Executors.newSingleThreadScheduledExecutor()
    @JvmField val primaryQueue: SessionPruner
    @JvmField val secondaryQueue: SessionPruner
    @JvmField val dispatcher: CrashRecoveryManager
    @JvmField val reporter: z1_2

    /**
     * The primary queue reports back through this manager, while the secondary queue gets a fresh
     * DebugFlags; both are handed to the dispatcher and the reporter, so all of them must be built
     * before the reporter.
     */
    init {
        val executor: ExecutorService = Executors.newSingleThreadExecutor()
        val payloadBuilder = DelegatingHandler(cache)
        val netChecker = DebugFlags()
        primaryQueue = SessionPruner(cache, ReportCallback(this), 1)
        secondaryQueue = SessionPruner(cache, netChecker, 0)
        dispatcher = CrashRecoveryManager(
            cache, secondaryQueue, primaryQueue, payloadBuilder,
            TimerCallback(this, 3)
        )
        reporter = z1_2().apply {
            V = AtomicBoolean(false)
            d = this@CacheManager.cache
            e = this@CacheManager.dispatcher
            i = this@CacheManager.primaryQueue
            v = this@CacheManager.secondaryQueue
            w = executor
            U = this@CacheManager.scheduler
        }
    }

    // Synchronized with updateFileLocation: the stop registers the data file while the video's post-processing may
    // register the video, both on the one cached session, and each writes its manifest from it; unserialized, the
    // manifest written last could lack the other's mark (the data lost its ready flag, and the next start's
    // recovery, reading it, left the offline session unverified and not uploaded).
    @Synchronized
    fun registerFile(sessionId: String, file: File, isEnabled: Boolean) {
        // Missing or empty files are ignored entirely, so the session is not routed to the queue
        // either.
        if (!file.exists() || file.length() <= 0) return

        val existing = cache.findSession(sessionId)
        // Skips rewriting and persisting only when the stored session is already paused on the
        // same file, by identity or absolute path, with the same enabled flag.
        val alreadyRegistered = existing != null &&
                existing.paused &&
                !Endpoints.isMissing(existing.file) &&
                existing.file?.let { it == file || it.absolutePath == file.absolutePath } == true &&
                existing.enabled == isEnabled

        if (!alreadyRegistered) {
            val session = cache.getOrCreateSession(sessionId)
            session.paused = true
            session.file = file
            if (file.parentFile != null) {
                session.sourceFile = file.parentFile
            }
            session.enabled = isEnabled
            // Size is reset before readSessionFile so the read starts from zero.
            session.sizeBytes = 0L
            ComponentHolder.readSessionFile(session)
            (cache.persister as EntryPersister).persist(session)
        }

        // Route the session to the primary queue.
        val found = primaryQueue.sessionRepository.findSession(sessionId) ?: return
        // Routing happens on every call that passes the file check, even when nothing was
        // rewritten.
        primaryQueue.processSession(found)
    }

    @Synchronized
    fun updateFileLocation(sessionId: String, newFile: File?, recordEnabled: Boolean) {
        if (newFile == null || !newFile.exists() || newFile.length() <= 0) return

        val existing = cache.findSession(sessionId)
        // The state is rewritten unless the session is finalized and its backup file already
        // matches newFile with the same uploaded flag.
        if (existing == null || !existing.finalized || Endpoints.isMissing(existing.backupFile) ||
            !(existing.backupFile?.let { it == newFile || it.absolutePath == newFile.absolutePath } == true &&
                    existing.uploaded == recordEnabled)
        ) {
            cache.markSessionReady(sessionId, newFile, recordEnabled)
        }

        // Route the session to the primary queue.
        val found = primaryQueue.sessionRepository.findSession(sessionId) ?: return
        primaryQueue.processSession(found)
    }

    /** The post-processed video of a session goes in as its video file (LogMessageCode 29 when the id is missing). */
    fun onVideoProcessingComplete(localSessionId: String?, videoFile: File, encrypted: Boolean) {
        if (localSessionId.isNullOrEmpty()) {
            Verbose.debugE(LogMessageCode(this), Verbose.LogTag.SESSION_UPLOAD)
            return
        }
        updateFileLocation(localSessionId, videoFile, encrypted)
    }

    fun resetPending(sessionId: String) {
        // A missing session is created and then looked up again, so the enabled check below sees
        // the stored instance.
        var session = cache.findSession(sessionId)
        if (session == null) {
            cache.getOrCreateSession(sessionId)
            session = cache.findSession(sessionId)
        }
        // Only an enabled session is disabled and persisted; a disabled one is left as is.
        if (session != null && session.enabled) {
            cache.findSession(sessionId)?.let {
                it.enabled = false
                it.sizeBytes = 0L
                (cache.persister as EntryPersister).persist(it)
            }
        }

        // Route the session to the primary queue.
        val found = primaryQueue.sessionRepository.findSession(sessionId) ?: return
        primaryQueue.processSession(found)
    }

    /** Marks a local session's folder as written by a started app (the app-ready marker file). */
    fun writeAppReadyFile(sessionId: String, sessionFolder: File) {
        if (!sessionFolder.exists()) sessionFolder.mkdirs()
        File(sessionFolder, APP_READY_FILE).writeText(sessionId)
    }

    // Runs the reporter's work on the scheduler thread.
    fun triggerFlush() {
        scheduler.execute(DispatchRunnable(20, reporter))
    }

    companion object {
        const val APP_READY_FILE = "app_ready"

        @JvmField
        val instance = AtomicReference<CacheManager?>()

        @JvmStatic
        fun getConfig(): SdkConfig? {
            // Any failure to reach the app component yields null instead of an exception.
            return try {
                AppComponent.get().appInfoProvider
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Lazy singleton without locking: two threads may each build a CacheManager, but
         * compareAndSet keeps the first one stored and the loser returns that one.
         */
        @JvmStatic
        fun getInstance(): CacheManager {
            var current = instance.get()
            if (current == null) {
                current = CacheManager()
                // Losing the race means another instance was stored, so the get is non-null here.
                if (!instance.compareAndSet(null, current)) {
                    current = instance.get()!!
                }
            }
            return current
        }
    }
}
