/*
 * Holds the shared service objects as nullable or lazy fields and builds each one on its first
 * getXxx() request, storing it so later calls return the same object. Getters call one another for
 * constructor arguments, so asking for a high-level object builds its whole chain: getDataSender,
 * for example, pulls in the gesture handler, session repository, recording manager and session
 * state owner. Some getters use double-checked locking on the component monitor,
 * getRecordingManager locks on a separate object, and the rest use a plain null check. The
 * companion keeps one shared instance made under the class lock. getLifecycleManager also launches
 * a watch job on the component's coroutine scope.
 */
package app.session

import android.app.Application
import app.session.ClockHolder
import app.media.MultiAdapter
import androidx.appcompat.widget.z1_2
import app.session.AppContextHolder
import app.context.AppContext
import app.tracking2.SdkConfig
import buffer.FrameBuffer
import com.uxcam.screenaction.log.Verbose
import app.delegate.DelegatingHandler as CaptureController
import app.core.ActivityTracker
import app.core.CodecHolder
import app.core.ComponentHolder
import core.EncodeStateFactory
import app.core.SdkEventLogger
import core.SessionBundle
import core.SessionStarter
import app.tasks.CancelStateManager
import jobs.ScopedJobHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.screenrecord.ScreenRecordingHelper
import screenaction.ScreenActionTracker
import app.lifecycle.ServiceHandler
import app.screenshot.MapStateSource
import app.tagging.ScreenTagRepository
import app.recording.SessionRecorder as TaskHolder
import app.occlusion.ScreenActionViewsRepository
import java.util.concurrent.ConcurrentSkipListSet

/**
 * 手动依赖注入容器
 *
 * 各组件均为懒加载单例，通过 getXxx() 方法获取；
 * 全局实例通过 getInstance2() 获取。
 */
internal class AppComponent(
        @JvmField val screenshotModule: ActivityTracker,
        @JvmField val screenActionModule: ClockHolder
) {

    /**
     * Built eagerly with the component. getScreenTagManager passes this same instance as its
     * fragment lifecycle data provider, apart from the CrashRuleFactory objects that other getters
     * create.
     */
    @JvmField
    val sessionContextHolder = CrashRuleFactory()

    /**
     * Volatile, so a replacement config written on one thread is seen by readers on others. The
     * defaults are passed positionally to SessionSettings.
     */
    @JvmField @Volatile
    var sessionConfig = SessionSettings(100, 2000, 100, 20, 1024)
    @JvmField @Volatile
    var recordingConfig = CaptureOptions()
    @JvmField @Volatile
    var filterConfig = FilterConfig()
    /**
     * The field reference never changes, but its properties can. It starts with currentIndex at -1
     * and enabled set to true.
     */
    @JvmField
    val screenActionSettings = RecorderState().apply {
        currentIndex = -1
        enabled = true
    }
    /**
     * Volatile and replaceable as a whole. It starts with four false flags, three zeros and 127,
     * passed positionally.
     */
    @JvmField @Volatile
    var uploadConfig = RecordingConfig2(false, false, false, false, 0, 0, 0, 127)
    /** Set from the settings response (SettingsHandler.applySettings). */
    @JvmField @Volatile var appId: String = ""
    /**
     * Like appId, these are volatile strings that default to empty. No getter in this class reads
     * them.
     */
    @JvmField @Volatile var deviceUrl: String = ""
    @JvmField @Volatile var sUrl: String = ""
    @JvmField @Volatile var misc: String = ""
    /**
     * Stays null until something assigns it.
     */
    @JvmField @Volatile var fragmentSettings: sdk.FragmentScreenshotSettings? = null

    /**
     * Starts empty. It is a separate field from the nullable sessionId that getSessionId returns.
     */
    @JvmField @Volatile
    var lastSessionId: String = ""
    /** Verify URL resolver, created on first use by AppKeyHasher. */
    @JvmField @Volatile
    var verifyEndpoints: app.sessionverify.VerifyEndpoints? = null
    /** Build identifier override sent with the verification request; empty uses the package name. */
    @JvmField @Volatile
    var deviceId: String? = null
    /**
     * Starts empty and is volatile, so the last written screen name is visible across threads.
     */
    @JvmField @Volatile
    var lastScreenName: String = ""
    /**
     * getDefaultJson returns this value, which is "{}" unless reassigned.
     */
    @JvmField @Volatile
    var emptyJsonState: String = "{}"

    /**
     * Volatile default of 4 that can be replaced at runtime.
     */
    @JvmField @Volatile
    var batchSize = 4
    /**
     * A ConcurrentSkipListSet keeps its elements sorted and drops duplicates by comparison. Every
     * element must therefore be mutually Comparable, or an add throws ClassCastException.
     */
    @JvmField
    val pendingEvents = ConcurrentSkipListSet<Any>()

    /**
     * Kotlin's default lazy is synchronized, so LazyProvider(this, 7) is invoked at most once, on
     * the first read of value. The result is cast to OcclusionGestureListener, and a mismatched
     * type throws on that first read. getGestureHandler, getScreenshotCapturer and
     * getSessionStateOwner all read it.
     */
    @JvmField
    val lazyRecorder: Lazy<OcclusionGestureListener> = lazy { LazyProvider(this, 7)() as OcclusionGestureListener }

    /**
     * Built eagerly around its own LogcatClearer, which is a separate object from the one
     * getEncodeState caches. getScreenshotCapturer hands this factory to ServiceHandlerFactory.
     */
    @JvmField
    val encodeStateFactory = EncodeStateFactory(LogcatClearer())

    /** The stored screenshots list; a new verification starts with it cleared. */
    @JvmField
    val screenshotTracker = ScreenshotTracker()

    /** 协程作用域，用于生命周期协调任务 */
    @JvmField
    val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** 日志等级提供者 - 用于获取日志上传等级 */
    @JvmField
    val lazyLogLevelProvider: Lazy<LogStorage> = lazy { ServiceFactory.logStorageFactory() as LogStorage }

    /** 用于 getRecordingManager() 的同步锁 */
    @JvmField
    val lock = Any()

    /**
     * Same pattern as lazyRecorder: the LazyProvider is invoked once, on first access, and its
     * result is cast to the declared type.
     */
    @JvmField
    val lazyStorage: Lazy<FrameSlot> = lazy { LazyProvider(this, 5)() as FrameSlot }
    /**
     * Resolved on first access like lazyStorage, and cast to SessionStopHandler.
     */
    @JvmField
    val lazySessionProvider: Lazy<SessionStopHandler> = lazy { LazyProvider(this, 6)() as SessionStopHandler }

    /**
     * Null until assigned from outside this class.
     */
    @JvmField @Volatile
    var userAgent: String? = null
    /**
     * Null until assigned. getSessionId returns it unchanged.
     */
    @JvmField @Volatile
    var sessionId: String? = null

    /**
     * These cache slots start null, and the matching getter fills each one on first request. A
     * getter builds its object only while the slot is null, so assigning a slot beforehand makes
     * that getter return the assigned object instead.
     */
    @JvmField var touchTimer: FragmentUtils? = null
    @JvmField var rageClickDetector: RageTapDetector? = null
    @JvmField var screenFlowTracker: ScreenActionTracker? = null
    @JvmField var timelineDataParser: EntryPersister? = null
    @JvmField var lifecycleHolder: SessionConfig? = null
    @JvmField var codecHolder: CodecHolder? = null
    @JvmField var clock: SessionRepository? = null
    @JvmField var sessionMonitor: SessionMonitor? = null
    @JvmField var captureController: CaptureController? = null
    @JvmField var sessionRecorder: SessionInitializer? = null
    @JvmField var eventRecorder: SessionController2? = null
    @JvmField var appInfoProvider: SdkConfig? = null
    @JvmField var sessionLogger: ScreenFragmentTracker? = null
    @JvmField var lifecycleManager: SessionLifecycle? = null
    @JvmField var lifecycleCoordinator: ScopedJobHolder? = null
    @JvmField var uxConfigRepository: UxConfigRepository? = null
    /**
     * Volatile because getGestureRecognizer reads it before taking the component lock.
     */
    @JvmField @Volatile var gestureRecognizer: LifecycleCoordinator? = null
    @JvmField var screenshotCapturer: ServiceHandler? = null
    @JvmField var contextHolder: CrashRuleFactory? = null
    @JvmField var frameBuffer: FrameBuffer? = null
    @JvmField var timeGenerator: EntryPersister? = null
    @JvmField var sessionController: SessionBundle? = null
    @JvmField var dataSender: ActivityCoordinator? = null
    /**
     * Volatile because getFactLog reads it outside the lock on its fast path.
     */
    @JvmField @Volatile var factLog: FactLog? = null
    @JvmField var sessionStarter: SessionStarter? = null
    @JvmField var encodeState: LogcatClearer? = null
    @JvmField var sessionStateOwner: ScreenStateResetter? = null
    @JvmField var backupCaptureController: CaptureController? = null
    @JvmField var pendingEncodeStateFactory: EncodeStateFactory? = null
    /**
     * Volatile. getSessionController fills it under the component lock.
     */
    @JvmField @Volatile var timelineProjector: CrashRuleFactory? = null
    @JvmField var loggerHub: z1_2? = null
    @JvmField var timelineController: ComponentHolder? = null
    @JvmField var uploader: LogUploader? = null
    /**
     * Volatile because getRecordingManager reads it before locking on lock.
     */
    @JvmField @Volatile var recordingManager: RecordingController? = null
    @JvmField var screenActionController: CancelGateway? = null
    /**
     * getSessionController fills this only on its timelineDataParser branch.
     */
    @JvmField var settingsStateHolder: OneShotLatch? = null
    @JvmField var screenTagProvider: MultiAdapter? = null
    @JvmField var activeCaptureController: CaptureController? = null
    @JvmField var contextProvider: CrashRuleFactory? = null
    @JvmField var screenTagRegistry: ViewCollector? = null
    @JvmField var recordingHelper: ScreenRecordingHelper? = null
    @JvmField var activityPicker: TrackerHelper? = null
    @JvmField var screenTagManager: ScreenTagManager? = null
    /**
     * Filled by getCodecHolder or getScreenshotCapturer, whichever runs first. Each of them calls
     * getGestureHandler before creating it.
     */
    @JvmField var timelineTimeGenerator: EntryPersister? = null
    @JvmField var snapshotStore: SnapshotStore? = null
    @JvmField var gestureHandler: TimelineHandler? = null
    @JvmField var touchEventSource: CancelStateManager? = null
    /** The offline-count store SessionManager is built with, made once by ServiceFactory2. */
    @JvmField var fileStore: app.delegate.DelegatingHandler? = null

    /**
     * 获取手势处理器（TimelineHandler）
     *
     * 若愤怒点击检测器尚未创建，则先以默认配置创建。
     */
    fun getGestureHandler(): TimelineHandler {
        // The handler is built once. Its rage detector is whatever rageClickDetector holds at that
        // moment.
        if (gestureHandler == null) {
            // A detector set earlier through createRageClickDetector is kept. The default config
            // is used only when none exists yet.
            if (rageClickDetector == null) {
                createRageClickDetector(RageClickConfig.DEFAULT)
            }
            // viewsRepository and stateSource are cast to concrete types, so a module holding
            // other types throws ClassCastException here. screenFlowTracker is reused if set;
            // otherwise one is built from the platform and the clock module's settings, then
            // stored.
            gestureHandler = TimelineHandler(
                    encodeState = this.getEncodeState(),
                    screenTagManager = this.getScreenTagManager(),
                    occlusionRepository = screenshotModule.viewsRepository as ScreenActionViewsRepository,
                    screenshotStateHolder = screenshotModule.stateSource as MapStateSource,
                    sdkEventLogger = SdkEventLogger.getInstance(),
                    rageClickDetector = rageClickDetector!!,
                    uxGestureListener = lazyRecorder.value,
                    screenActionTracker =
                            screenFlowTracker
                                    ?: ScreenActionTracker(
                                            CodecHolder.platform,
                                            screenActionModule.getSettings()
                                    ).also { screenFlowTracker = it }
            )
        }
        // Non-null here, because the branch above assigned it whenever it was missing.
        return gestureHandler!!
    }

    /** 获取会话控制器（SessionBundle） */
    fun getSessionController(): SessionBundle {
        // The bundle is built once from the fact log, the time generator, the state owner and a
        // new ScreenRecordingHelper.
        if (sessionController == null) {
            // Taken first. The fact log is created under the component lock if it is missing.
            val currentFactLog = this.getFactLog()
            this.getEncodeState()
            // This first-build branch also creates settingsStateHolder and timeGenerator if they
            // are missing. timelineDataParser gets its own EntryPersister(0), separate from
            // timeGenerator.
            if (timelineDataParser == null) {
                this.getEncodeState()
                if (settingsStateHolder == null) {
                    settingsStateHolder = OneShotLatch()
                }
                this.getScreenTagManager()
                if (timeGenerator == null) {
                    timeGenerator = EntryPersister(0)
                }
                timelineDataParser = EntryPersister(0)
            }
            // This covers the case where timelineDataParser already existed but timeGenerator did
            // not. Either way, the bundle below gets a non-null generator.
            if (timeGenerator == null) {
                timeGenerator = EntryPersister(0)
            }
            val viewTimeGenerator = timeGenerator!!
            // Double-checked under the component lock. It is filled as a side effect of building
            // the bundle.
            if (timelineProjector == null) {
                synchronized(this) {
                    if (timelineProjector == null) {
                        timelineProjector = CrashRuleFactory()
                    }
                }
            }
            // Building the state owner can itself create the fact log, encode state, tag manager
            // and lazyRecorder's value.
            val stateOwner = this.getSessionStateOwner()
            // Each bundle gets a fresh helper over the shared encode state and tag manager.
            val helper = ScreenRecordingHelper(this.getEncodeState(), this.getScreenTagManager())
            // Dependencies are set as properties on a no-argument bundle rather than passed to a
            // constructor.
            sessionController =
                    SessionBundle().apply {
                        this.factLog = currentFactLog
                        this.timelineDataViewTimeGenerator = viewTimeGenerator
                        this.sessionStateOwner = stateOwner
                        this.recordingHelper = helper
                    }
        }
        return sessionController!!
    }

    /** Realtime (ms) of the running session's start, the anchor of its epoch. */
    @JvmField @Volatile
    var sessionEpochAnchor: Long = 0L

    /**
     * Assigning sessionEpochAnchor directly would skip the restart of recordingTimer. This method
     * sets the anchor and then restarts the same timer that sessionTimer() returns.
     */
    fun updateSessionEpochAnchor(anchorMs: Long) {
        sessionEpochAnchor = anchorMs
        recordingTimer.restart()
    }

    /**
     * Volatile for the double-checked read in getSettingsCache. The cache is built with this
     * component.
     */
    @JvmField @Volatile var settingsCache: SettingsCache? = null

    /** The start settings and their commands (LifecycleCoordinator sends START). */
    fun getSettingsCache(): SettingsCache =
            settingsCache ?: synchronized(this) { settingsCache ?: SettingsCache(this).also { settingsCache = it } }

    /** The recording clock (ServiceFactory id 15). */
    @JvmField
    val recordingTimer = SessionTimer()

    /**
     * Returns the one timer created with the component, never a new one.
     */
    fun sessionTimer(): SessionTimer = recordingTimer

    /** The component as the capture module (its frame buffer). */
    fun captureModule(): AppComponent = this

    /**
     * No getter creates the buffer, so this returns null until the field is assigned.
     */
    fun frameBuffer(): FrameBuffer? = frameBuffer

    /** The component as the module that provides the session context (ServiceFactory id 16). */
    fun contextModule(): AppComponent = this

    /**
     * Makes a new provider on each call. The first call can create the lifecycle manager and
     * launch its watch job.
     */
    fun sessionContextProvider(): SessionContextProvider = SessionContextProvider(getLifecycleManager())

    /** 获取默认JSON字符串 */
    fun getDefaultJson(): String {
        // Reads the volatile field, so a reassignment elsewhere shows up here.
        return emptyJsonState
    }

    /** 获取编解码持有者（CodecHolder） */
    fun getCodecHolder(): CodecHolder {
        // Builds the five-argument CodecHolder once, from the repository, fragment tracker, config
        // repository, generator and encode state.
        if (codecHolder == null) {
            val repository = this.getClock()
            AppContextHolder.getApplicationContext()
            // The fragment tracker is built over the shared UxConfigRepository and then kept for
            // reuse.
            if (sessionLogger == null) {
                sessionLogger = ScreenFragmentTracker(this.getDeviceInfoProvider())
            }
            val fragmentTracker = sessionLogger!!
            val uxConfigRepo = this.getDeviceInfoProvider()
            // Calling getGestureHandler first makes sure the gesture handler exists before the
            // generator is created, as getScreenshotCapturer also does.
            if (timelineTimeGenerator == null) {
                this.getGestureHandler()
                timelineTimeGenerator = EntryPersister(0)
            }
            val generator = timelineTimeGenerator!!
            codecHolder = CodecHolder(repository, fragmentTracker, uxConfigRepo, generator, this.getEncodeState())
        }
        return codecHolder!!
    }

    /** 获取事件记录器（SessionController2） 用于记录点击、屏幕生命周期等事件 */
    fun getEventRecorder(): SessionController2 {
        // The application context is cast to Application, and a different context type throws
        // ClassCastException. getContextProvider() never returns null, because it fills its field
        // before returning, so the !! holds. sessionRecorder is reused if set; otherwise it is
        // built and stored.
        if (eventRecorder == null) {
            eventRecorder =
                    SessionController2(
                            sessionRepository = this.getClock(),
                            application = AppContextHolder.getApplicationContext() as Application,
                            uxConfigRepository = this.getDeviceInfoProvider(),
                            activityStartTasks = this.getGestureRecognizer(),
                            fragmentUtils = this.getTouchTimer(),
                            screenTagManager = this.getScreenTagManager(),
                            defaultEnvironmentProvider = this.getContextProvider()!!,
                            sessionInitializer =
                                    (sessionRecorder
                                            ?: SessionInitializer(
                                                            AppContextHolder.getApplicationContext() as Application,
                                                            this.getGestureRecognizer(),
                                                            this.getScreenshotCapturer(),
                                                            this.getLifecycleManager()
                                                    )
                                                    .also { sessionRecorder = it }),
                            lifecycleManager = this.getLifecycleManager()
                    )
        }
        return eventRecorder!!
    }

    /**
     * getSessionEventRecorder fills this under the component lock.
     */
    @JvmField var sessionEventRecorder: app.core.EventRecorder? = null

    /** The user identity and user properties, written into the session's data file. */
    @JvmField val userIdentityRepository = UserIdentityRepository()

    /** The recorder of events, ANRs, caught exceptions and screen tags into the fact log. */
    fun getSessionEventRecorder(): app.core.EventRecorder =
            sessionEventRecorder ?: synchronized(this) {
                // Uses the same two LazyProvider ids that getSessionStarter passes. Building it
                // also builds the data sender and its chain.
                sessionEventRecorder
                        ?: app.core.EventRecorder(getDataSender(), getFactLog(), LazyProvider(this, 3), LazyProvider(this, 4))
                                .also { sessionEventRecorder = it }
            }

    /** 获取UX配置仓库（UxConfigRepository） */
    fun getDeviceInfoProvider(): UxConfigRepository {
        // Many getters call this to get one shared UxConfigRepository.
        if (uxConfigRepository == null) {
            uxConfigRepository = UxConfigRepository()
        }
        return uxConfigRepository!!
    }

    /** 获取会话监视器（SessionMonitor） */
    fun getSessionMonitor(): SessionMonitor {
        // Plain null check: the first call creates the monitor, and later calls return it.
        if (sessionMonitor == null) {
            sessionMonitor = SessionMonitor()
        }
        return sessionMonitor!!
    }

    /** 获取触摸定时器（FragmentUtils） */
    fun getTouchTimer(): FragmentUtils {
        if (touchTimer == null) {
            touchTimer = FragmentUtils()
        }
        return touchTimer!!
    }

    /**
     * Another name for getTouchTimer, returning the same instance.
     */
    fun fragmentUtils(): FragmentUtils = getTouchTimer()

    /**
     * 创建RageTapDetector实例
     *
     * 根据配置创建检测器；若 TimelineHandler 已创建，则更新其检测器引用。
     *
     * @param config 愤怒点击检测配置
     */
    fun createRageClickDetector(config: RageClickConfig) {
        // The config's interval is in milliseconds, but the detector takes seconds. For example,
        // 1500 ms becomes 1.5f.
        val timeInSeconds = config.minTimeIntervalMs / 1000f

        // 仅在 verbose 与 debug 同时开启时输出日志
        val logTag = Verbose.LogTag.DEFAULT
        // Any exception thrown while logging is caught and printed, so logging cannot stop the
        // detector from being created.
        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
            try {
                Verbose.logInternal(
                        "createRageClickDetector: minTapCount=${config.minTapCount}, " +
                                "time=$timeInSeconds, distance=${config.minDistancePx}",
                        Verbose.LogLevel.DEBUG,
                        logTag
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // 创建检测器
        val detector =
                RageTapDetector(
                        timeInSeconds,
                        config.minTapCount,
                        config.minDistancePx
                )
        // Replaces any earlier detector. If this runs before the first getGestureHandler call, the
        // handler is built with this detector instead of the default.
        rageClickDetector = detector

        // 如果已经创建，更新 TimelineHandler 引用
        val handler = gestureHandler
        // An existing handler keeps working with the new detector through its heuristics field.
        // Without this, it would go on using the old one.
        if (handler != null) {
            handler.heuristics = detector
        }
    }

    /** 获取生命周期协调器（LifecycleCoordinator），双重检查加锁创建 */
    fun getGestureRecognizer(): LifecycleCoordinator {
        // The lock is held while the repository, touch timer and tag manager are built as
        // constructor arguments. Those three getters take no other lock.
        return gestureRecognizer
                ?: synchronized(this) {
                    gestureRecognizer
                            ?: LifecycleCoordinator(
                                            this.getClock(),
                                            this.getTouchTimer(),
                                            this.getScreenTagManager()
                                    )
                                    .also { gestureRecognizer = it }
                }
    }

    /** 获取会话ID */
    fun getSessionId(): String? {
        // Returns null until something assigns sessionId.
        return sessionId
    }

    /** 获取时间轴控制器（ComponentHolder） */
    fun getTimelineController(): ComponentHolder {
        // Builds a chain of its own, with new persisters and factories that are not stored in the
        // component's fields. Only the logger hub is shared. Note that it uses no lock, unlike the
        // double-checked getters.
        return timelineController
                ?: run {
                    // This call can create the hub and the uploader, which getUploader would then
                    // reuse.
                    val logHub = this.getLoggerHub()
                    val logParser = CrashRuleFactory()
                    val timeGenerator = EntryPersister(0)
                    // logEntryFactory wraps the hub, and screenshotUploadParams wraps
                    // logEntryFactory. That gives two layers of the same helper type.
                    val logEntryFactory = ScreenRecordingHelper(logHub)
                    val sessionTimeRepository = LogLevelProvider()
                    val screenshotUploadParams = ScreenRecordingHelper(logEntryFactory)
                    val logEntryImpl = EntryPersister(0)
                    // This three-argument CodecHolder is separate from the five-argument one that
                    // getCodecHolder caches in codecHolder.
                    val instantRepoImpl =
                            CodecHolder(sessionTimeRepository, screenshotUploadParams, logEntryImpl)
                    val eventProjector = CrashRuleFactory()

                    ComponentHolder(
                                    logParser,
                                    timeGenerator,
                                    instantRepoImpl,
                                    logEntryFactory,
                                    eventProjector
                            )
                            .also { timelineController = it }
                }
    }

    /** The log uploader, made on first use as in [getLoggerHub]. */
    fun getUploader(): LogUploader =
            uploader ?: LogUploader(lazyLogLevelProvider.value, CancelStateManager(19)).also { uploader = it }

    /** 获取日志中心（z1_2），其协程作用域运行在 IO 调度器上 */
    fun getLoggerHub(): z1_2 {
        // These two objects are built on every call. They reach the hub only when one is created
        // below.
        val persister = EntryPersister(0)
        val uploadParams = EncodeStateFactory(LogLevelProvider(), persister)
        // A cached hub is returned unchanged. Otherwise the stored uploader is reused if present,
        // so this getter and getUploader share one LogUploader.
        val logHub = loggerHub
                ?: run {
                    val logUploader =
                            uploader
                                    ?: LogUploader(
                                                    lazyLogLevelProvider.value,
                                                    CancelStateManager(19)
                                            )
                                            .also { uploader = it }
                    // The lazy holds a single value, so this is the same LogStorage object that
                    // was given to the uploader.
                    val apiService = lazyLogLevelProvider.value

                    // The hub gets its own IO-dispatcher scope, separate from coroutineScope on
                    // Default. loggerHub is set inside also, before the value is returned.
                    z1_2().also {
                        it.d = uploadParams
                        it.e = logUploader
                        it.i = apiService
                        it.V = CoroutineScope(SupervisorJob() + Dispatchers.IO)
                        loggerHub = it
                    }
                }
        return logHub
    }

    /** 获取上下文提供者 */
    fun getContextProvider(): CrashRuleFactory? {
        // The return type is nullable, but the field is filled before it is read, so the result is
        // never null.
        if (contextProvider == null) {
            contextProvider = CrashRuleFactory()
        }
        return contextProvider
    }

    /** 获取上传任务（UploadTask） */
    fun getRecordingManager(): RecordingController {
        // This getter locks on `lock`, not on `this`. The fact log is taken before `lock` is held,
        // so it never waits on the component monitor while holding `lock`.
        return recordingManager
                ?: this.getFactLog().let { currentFactLog ->
                    synchronized(lock) {
                        // None of the three getters called inside this lock takes the component
                        // monitor. That keeps the lock order described above.
                        recordingManager
                                ?: RecordingController(
                                                screenTagManager = this.getScreenTagManager(),
                                                sessionRepository = this.getClock(),
                                                sessionLifecycleManager = this.getLifecycleManager(),
                                                factLog = currentFactLog
                                        )
                                        .also { recordingManager = it }
                    }
                }
    }

    // 初始化函数：初始化上下文
    fun initContext() {
        // Fills contextHolder once. It is a separate CrashRuleFactory from contextProvider and
        // sessionContextHolder.
        if (contextHolder == null) {
            AppContextHolder.getApplicationContext()
            contextHolder = CrashRuleFactory()
        }
    }

    /** 获取编码状态（LogcatClearer） */
    fun getEncodeState(): LogcatClearer {
        // One LogcatClearer is shared by the gesture handler, codec holder, session bundle,
        // screenshot capturer and state owner.
        if (encodeState == null) {
            encodeState = LogcatClearer()
        }
        return encodeState!!
    }

    /**
     * 获取屏幕标签注册表（ViewCollector）
     *
     * @return ViewCollector 实例
     */
    fun getScreenTagRegistry(): ViewCollector {
        // The MultiAdapter is stored in screenTagProvider and reused. Both it and the registry
        // read the tracker's stateSource, cast to MapStateSource.
        return screenTagRegistry
                ?: run {
                    val provider =
                            screenTagProvider
                                    ?: MultiAdapter(screenshotModule.stateSource as MapStateSource)
                                            .also { screenTagProvider = it }
                    ViewCollector(provider, screenshotModule.stateSource as MapStateSource)
                            .also { screenTagRegistry = it }
                }
    }

    /**
     * 获取屏幕标签管理器（ScreenTagManager）
     *
     * @return ScreenTagManager 实例
     */
    fun getScreenTagManager(): ScreenTagManager {
        // Built once. The tag store, repository and resolver are created only on that first build.
        return screenTagManager
                ?: run {
                    val activePicker =
                            activityPicker
                                    ?: run {
                                        // Makes sure the config repository exists before the
                                        // picker is created. The picker starts with an empty
                                        // activity name.
                                        this.getDeviceInfoProvider()
                                        val uxConfigProvider =
                                                TrackerHelper().apply { activityName = "" }
                                        uxConfigProvider.also {
                                            activityPicker = it
                                        }
                                    }
                    // Each manager build creates a fresh tag store wrapped in its repository.
                    val tagStore = ScreenTagStore()
                    val uploadParamModule = ScreenTagRepository(tagStore)
                    val screenTagSender = CrashRuleFactory()
                    // Passes the component-wide sessionContextHolder rather than a new
                    // CrashRuleFactory.
                    val eventProjector = sessionContextHolder
                    ScreenTagManager(
                                    fragmentLifecycleDataProvider = eventProjector,
                                    managerHelper = activePicker,
                                    screenTagRepository = uploadParamModule,
                                    dominantFragmentResolver = screenTagSender
                            )
                            .also { screenTagManager = it }
                }
    }

    /** 获取数据发送器（ActivityCoordinator） - 单例 */
    fun getDataSender(): ActivityCoordinator {
        // Building the sender triggers the gesture handler, the recording manager and the state
        // owner, each built on first use.
        return dataSender
                ?: run {
                    val handler = this.getGestureHandler()
                    val repository = this.getClock()
                    val callbackDispatcher = SdkEventLogger.getInstance()
                    // occlusionCheck is cast to SessionRecorder, then its third is cast to
                    // DelegatingHandler. A different type at either step throws
                    // ClassCastException.
                    val controller =
                            (this.getRecordingManager().occlusionCheck as TaskHolder).third as CaptureController
                    // Id 0 is handed over unresolved, so whatever it provides is produced only
                    // when the sender invokes it.
                    val encodeDataHeap = LazyProvider(this, 0)
                    val stateOwner = this.getSessionStateOwner()
                    // stateOwner::reset binds to the state owner that exists now. Replacing
                    // sessionStateOwner later does not change what the sender calls.
                    ActivityCoordinator(
                                    handler,
                                    repository,
                                    callbackDispatcher,
                                    controller,
                                    encodeDataHeap,
                                    stateOwner::reset
                            )
                            .also { dataSender = it }
                }
    }

    /** 获取截图捕获器（ServiceHandler） */
    fun getScreenshotCapturer(): ServiceHandler {
        // Building the factory calls getSessionController, which can build the whole session
        // bundle chain.
        return screenshotCapturer
                ?: run {
                    val screenshotUseCase =
                            ServiceHandlerFactory(
                                    this.getContextProvider(),
                                    encodeStateFactory,
                                    this.getSessionController()
                            )
                    val encodeState = this.getEncodeState()
                    val componentHolder = this.getDeviceInfoProvider()
                    val sessionController = this.getScreenTagManager()
                    // Same step as in getCodecHolder: the gesture handler is created before the
                    // generator, so each getter can run first.
                    if (timelineTimeGenerator == null) {
                        this.getGestureHandler()
                        timelineTimeGenerator = EntryPersister(0)
                    }
                    timelineTimeGenerator!!
                    // The first access here invokes LazyProvider id 7 if nothing has read
                    // lazyRecorder yet.
                    val viewCache = lazyRecorder.value

                    ServiceHandler(
                                    screenshotUseCase,
                                    encodeState,
                                    componentHolder,
                                    sessionController,
                                    viewCache
                            )
                            .also { screenshotCapturer = it }
                }
    }

    /** 获取屏幕行为控制器（CancelGateway） */
    fun getScreenActionController(): CancelGateway {
        // One AppContext wraps the application and is shared by the CancelStateManager and the
        // ActivityTracker. Ids 1 and 2 are passed unresolved as start and stop providers, to be
        // invoked later.
        if (screenActionController == null) {
            val application = AppContextHolder.getApplicationContext() as Application
            val appContext = AppContext(application)
            screenActionController =
                    CancelGateway(
                            context = application!!,
                            sessionRepository = getClock(),
                            cancelStateManager = CancelStateManager(appContext),
                            cancelRepository = ActivityTracker(application, appContext, 4),
                            orchestrator = UploadDispatcher.getInstance(),
                            sessionStore = getAppInfoProvider(),
                            startGatewayProvider = LazyProvider(this, 1),
                            stopGatewayProvider = LazyProvider(this, 2),
                            telemetry = SdkEventLogger(SdkEventLogger(16)),
                            lifecycle = getLifecycleManager()
                    )
        }
        return screenActionController!!
    }

    /** 获取应用信息提供者（SdkConfig） */
    fun getAppInfoProvider(): SdkConfig {
        // Built once from the application context, with the same Application cast as the other
        // getters.
        return appInfoProvider
                ?: run {
                    SdkConfig(AppContextHolder.getApplicationContext() as Application).also { appInfoProvider = it }
                }
    }

    /** 获取生命周期持有者（SessionConfig） */
    fun getLifecycleHolder(): SessionConfig {
        // Plain null check. getLifecycleManager builds its manager from this holder.
        if (lifecycleHolder == null) {
            lifecycleHolder = SessionConfig()
        }
        return lifecycleHolder!!
    }

    /**
     * 获取App生命周期管理器（SessionLifecycle）
     *
     * 首次创建时登记到 SessionLifecycle.manager；
     * 生命周期协调器尚未创建时，创建它并在 coroutineScope 中启动其任务。
     *
     * @return SessionLifecycle 实例
     */
    fun getLifecycleManager(): SessionLifecycle {
        // On first build, the manager is also published to SessionLifecycle.instance, so code that
        // reads that static sees the same object.
        if (lifecycleManager == null) {
            val lifecycleHolder = getLifecycleHolder()
            val manager = SessionLifecycle(lifecycleHolder)
            lifecycleManager = manager
            SessionLifecycle.instance = manager
        }

        // This is checked separately from the manager check. The watch job is launched once per
        // component, on the first call that finds no coordinator.
        if (lifecycleCoordinator == null) {
            val currentLifecycleManager = lifecycleManager
            if (currentLifecycleManager != null) {
                val scope = this.coroutineScope
                val holder = ScopedJobHolder()
                holder.lifecycleManager = currentLifecycleManager
                holder.config = HashUtils.defaultJobConfig
                synchronized(holder) {
                    if (holder.job == null) {
                        // coroutineScope uses a SupervisorJob, so if this watch job fails, other
                        // children of the scope are not cancelled.
                        holder.job = scope.launch(block = LifecycleWatchTask(holder, null, 4))
                    }
                }
                // Storing the holder makes later calls skip the launch.
                lifecycleCoordinator = holder
            }
        }

        return lifecycleManager!!
    }

    /** 获取会话仓库（SessionRepository） */
    fun getClock(): SessionRepository {
        // The session repository lives in the clock field. Many getters share it.
        if (clock == null) {
            clock = SessionRepository()
        }
        return clock!!
    }

    /** 获取会话状态持有者（ScheduledJob） */
    fun getSessionStateOwner(): ScreenStateResetter {
        // The reference to resetTracking forces lazyRecorder to resolve at this point. The nested
        // getFactLog call re-enters the same monitor, which Kotlin's synchronized allows.
        return sessionStateOwner
                ?: synchronized(this) {
                    sessionStateOwner
                            ?: ScreenStateResetter(
                                            factLog = this.getFactLog(),
                                            encodeState = this.getEncodeState(),
                                            screenTagManager = this.getScreenTagManager(),
                                            clearRecordedGestureRefs = lazyRecorder.value::resetTracking
                                    )
                                    .also { sessionStateOwner = it }
                }
    }

    /** 获取会话启动器（SessionStarter） */
    fun getSessionStarter(): SessionStarter {
        // The component lock is held while getDataSender runs. getRecordingManager may then take
        // lock inside it, which gives the order component monitor first, then lock.
        return sessionStarter
                ?: synchronized(this) {
                    sessionStarter
                            ?: SessionStarter(
                                            sessionController = this.getDataSender(),
                                            factLog = this.getFactLog(),
                                            context = LazyProvider(this, 3),
                                            screenActionController = LazyProvider(this, 4)
                                    )
                                    .also { sessionStarter = it }
                }
    }

    /** 获取 FactLog，双重检查加锁创建 */
    fun getFactLog(): FactLog {
        // Volatile field plus a second check under the lock, so two threads never keep different
        // fact logs.
        return factLog
                ?: synchronized(this) {
                    factLog ?: FactLog().also { factLog = it }
                }
    }

    companion object {
        /**
         * Volatile because getInstance reads it before locking.
         */
        @JvmField @Volatile
        var instance: AppComponent? = null

        /** The shared component, built once (under the class lock) from the given modules. */
        @JvmStatic
        fun getInstance(tracker: ActivityTracker, clock: ClockHolder): AppComponent {
            // Once an instance exists, any tracker and clock passed later are ignored. The first
            // caller's modules win.
            return instance ?: synchronized(AppComponent::class.java) {
                instance ?: AppComponent(tracker, clock).also { instance = it }
            }
        }

        /** The shared component, built from the shared tracker and clock modules when missing. */
        @JvmStatic
        fun getInstance(): AppComponent =
                instance ?: getInstance(ActivityTracker.getInstance(), ClockHolder.getInstance())

        /**
         * Same result as the no-argument getInstance.
         */
        @JvmStatic
        fun get(): AppComponent = getInstance()

        /**
         * Despite its name, this only creates the component when none exists. Otherwise the
         * arguments are ignored.
         */
        @JvmStatic
        fun ensure(tracker: ActivityTracker, clock: ClockHolder): AppComponent = getInstance(tracker, clock)

        /**
         * Another name for getInstance().
         */
        @JvmStatic
        fun currentAppComponent(): AppComponent = getInstance()

        // 获取全局单例
        @JvmStatic
        fun getInstance2(): AppComponent {
            // Delegates to HashUtils.getComponent instead of reading the companion's instance
            // field.
            return HashUtils.getComponent()
        }
    }

    // --- Members used by screen tagging, gestures and screen tracking (helper q6) ---

    /** Holds the current Flutter route name (its target) for screen names on Flutter. */
    @JvmField
    val configStore = app.delegate.DelegatingHandler()

    /** The internal API facade, installed on first use. */
    @JvmField
    var internalApi: Any? = null

    /**
     * Default synchronized lazy, so one ViewRootsProvider is made, on the first
     * getViewRootsProvider call.
     */
    private val viewRootsProviderLazy by lazy { ViewRootsProvider() }

    /**
     * Returns that single provider on every call.
     */
    fun getViewRootsProvider(): ViewRootsProvider = viewRootsProviderLazy
}
