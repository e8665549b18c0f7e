/*
 * Assembles the VerificationContext snapshots used for session verification from several sources:
 * build environment, device details, host app details, connectivity and pending file and session
 * counts. createSession starts a NEW session whose recorded session and video counts come from
 * private shared preferences. reverifySession instead reuses a given SessionInfo in the REVERIFY
 * stage and always forces a refresh. Both paths share one lazily built SessionCounts and refresh
 * it before each count is read. The build helpers are public and read live state from the context
 * on every call.
 */
package app.session

import android.content.Context
import app.session.AppContextHolder
import app.device.DeviceUtils
import app.build.BuildStage
import app.network.NetworkUtils
import java.util.TimeZone

class SessionFactory(private val context: Context, uxConfigRepository: UxConfigRepository,
                     defaultEnvironmentProvider: SessionDataHelper, fileRootUrl: String) {

    /**
     * Built from the environment provider on first use and then kept for the factory's lifetime,
     * so both session paths read their counts through this single instance.
     */
    private val limits by lazy {
        SessionCounts(defaultEnvironmentProvider)
    }

    fun buildAppInfo(): AppInfo {
        val versionPair = AppContextHolder.getVersionPair(context)
        val appIdentifier = context.applicationInfo.packageName
        val versionName = versionPair.first
        val resId = AppComponent.get().deviceId
        // Detects the cross-platform framework the host app is built with
        val runtime = buildString {
            try {
                Class.forName("com.facebook.react.ReactApplication")
                append("react-native")
            } catch (e: ClassNotFoundException) {
                try {
                    // Touching the Flutter class fails when Flutter is not bundled
                    Class.forName("io.flutter.embedding.engine.FlutterEngine")
                    append("flutter")
                } catch (e: ClassNotFoundException) {
                    try {
                        Class.forName("org.apache.cordova.CordovaActivity")
                        append("cordova")
                    } catch (e: ClassNotFoundException) {
                        try {
                            Class.forName("mono.android.Runtime")
                            append("xamarin")
                        } catch (e: ClassNotFoundException) {
                            append("native")
                        }
                    }
                }
            }
        }
        return AppInfo(appIdentifier, versionName, resId, runtime)
    }

    fun createSession(trigger: SessionTrigger): VerificationContext {
        val environment = buildEnvironment()
        val deviceInfo = buildDeviceInfo()
        val appInfo = buildAppInfo()
        // Each count falls back to 0 when its key was never written, for example on a first
        // install.
        val prefs = context.getSharedPreferences("UXCamPreferences", Context.MODE_PRIVATE)
        val sessionInfo = SessionInfo(
            backendSessionId = null,
            sessionStage = SessionStage.NEW,
            sessionsRecordedOnDevice = prefs?.getInt("recorded_session_count", 0) ?: 0,
            videosRecordedOnDevice = prefs?.getInt("recorded_video_count", 0) ?: 0
        )
        // Disconnected is tested first, so METERED is only reported for a network that is
        // connected.
        val networkInfo = when {
            !NetworkUtils.isConnected(context) -> NetworkState.DISCONNECTED
            NetworkUtils.isMetered(context) -> NetworkState.METERED
            else -> NetworkState.CONNECTED
        }
        // refresh() is called before each of the three reads, so every count is read right after
        // its own refresh call.
        val counts = limits
        counts.refresh()
        val primary = counts.dataFileCount
        counts.refresh()
        val secondary = counts.uxcamFileCount
        counts.refresh()
        val tertiary = counts.sessionCount
        val pendingCounters = PendingCounts(
            primary.toInt(),
            secondary.toInt(),
            tertiary.toInt()
        )
        // forceRefresh is true only for Manual or FreeBox triggers; every other trigger leaves it
        // false.
        return VerificationContext(
            environment = environment,
            deviceInfo = deviceInfo,
            appInfo = appInfo,
            sessionInfo = sessionInfo,
            networkStatus = networkInfo,
            pendingCounts = pendingCounters,
            forceRefresh = trigger is Manual || trigger is FreeBox
        )
    }

    fun reverifySession(sessionInfo: SessionInfo): VerificationContext {
        // An info already in REVERIFY is passed through as is; otherwise only its stage is changed
        // through copy.
        val reverifiedInfo = if (sessionInfo.sessionStage == SessionStage.REVERIFY) {
            sessionInfo
        } else {
            sessionInfo.copy(sessionStage = SessionStage.REVERIFY)
        }
        val environment = buildEnvironment()
        val deviceInfo = buildDeviceInfo()
        val appInfo = buildAppInfo()
        val networkInfo = when {
            !NetworkUtils.isConnected(context) -> NetworkState.DISCONNECTED
            NetworkUtils.isMetered(context) -> NetworkState.METERED
            else -> NetworkState.CONNECTED
        }
        val counts = limits
        counts.refresh()
        val primary = counts.dataFileCount
        counts.refresh()
        val secondary = counts.uxcamFileCount
        counts.refresh()
        val tertiary = counts.sessionCount
        val pendingCounters = PendingCounts(
            primary.toInt(),
            secondary.toInt(),
            tertiary.toInt()
        )
        // Unlike createSession, forceRefresh here is true whatever started the reverification.
        return VerificationContext(
            environment = environment,
            deviceInfo = deviceInfo,
            appInfo = appInfo,
            sessionInfo = reverifiedInfo,
            networkStatus = networkInfo,
            pendingCounts = pendingCounters,
            forceRefresh = true,
        )
    }

    fun buildDeviceInfo(): DeviceInfo {
        val resId = DeviceUtils.getDeviceId(context)
        val deviceType = if (DeviceUtils.isTablet(context)) "Tablet" else "Phone"
        val dm = context.resources.displayMetrics
        // Formatted as width x height in pixels from the current display metrics, e.g. 1080x2400.
        val res = "${dm.widthPixels}x${dm.heightPixels}"
        val tz = TimeZone.getDefault()
        // Stores the zone ID such as Europe/Berlin rather than a numeric offset.
        val tzString = tz.id
        return DeviceInfo(resId, deviceType, res, tzString)
    }

    fun buildEnvironment(): VerificationEnvironment {
        val buildStage = SessionDataHelper.getBuildType(context)
        // RELEASE, BETA and ALPHA map to production, staging and development; any other stage
        // falls through to CUSTOM.
        return VerificationEnvironment(when (buildStage) {
            BuildStage.RELEASE -> EnvironmentKind.PRODUCTION
            BuildStage.BETA -> EnvironmentKind.STAGING
            BuildStage.ALPHA -> EnvironmentKind.DEVELOPMENT
            else -> EnvironmentKind.CUSTOM
        })
    }
}
