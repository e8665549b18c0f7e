/*
 * Turns activity and fragment lifecycle events into screen tags and keeps per-session bookkeeping
 * in the ScreenTagRepository's session state. onActivityStarted records the activity name and
 * fragment manager that later tagging builds on. Fragment start and destroy events raise and lower
 * a count of active fragments. They tag a screen either as an activity/fragment path or as the
 * activity name with a hashed fragment-tree suffix, chosen by a config flag, and store
 * fragment-derived tags with their tree. onPaused collects the last tag, and onActivityDestroyed
 * moves the pause and stop lists into the previous lists, flushing them when more than one is
 * held, then clears the per-activity state.
 */
package app.session

import android.app.Activity
import android.content.Context
import android.util.Pair
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.defaults.DefaultSettings
import app.defaults.DefaultValues
import app.policy.DefaultPolicy
import app.runtime.TaskRunnable
import app.screens.ScreenRepositoryFactory
import app.storage.ArrayConverter
import app.storage.ScreenStore
import app.tagging.ScreenTagRepository
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.LinkedHashSet

class FragmentScreenTracker {

    companion object {
        /**
         * Picks the tagging scheme for the fragment callbacks: true selects activity/fragment path
         * tags and false selects hashed-suffix tags. Any exception while reading the device config
         * yields true, so the path scheme is the fallback.
         */
        @JvmStatic
        fun isFragmentNameReadable(): Boolean {
            return try {
                AppComponent.getInstance().getDeviceInfoProvider().getConfig().isReadableFragmentNamesEnabled()
            } catch (_: Exception) {
                true
            }
        }
    }

    /**
     * The four-argument constructor stores a ManagerHelper here, while the other two store a
     * Context, possibly null. The methods that use it cast it to ManagerHelper to read and write
     * activityName.
     */
    @JvmField
    val managerHelper: Any?

    @JvmField
    val screenTagRepository: Any?

    @JvmField
    var dominantFragmentResolver: Any? = null

    /**
     * Starts as "unknown" with the four-argument constructor, as DefaultValues.label with the
     * Context-only one, and null with the factory one.
     */
    @JvmField
    var currentScreenName: Any? = null

    /**
     * Maps each path tag (name/screen) to the activity name plus an underscore and the hash
     * prefix. trackFragmentWithPath fills it, and onActivityDestroyed empties it after casting it
     * to LinkedHashMap.
     */
    @JvmField
    val screenNameMap: Any?

    @JvmField
    var enabled: Boolean = false

    /** The tag state (fragment data per tagged screen), made on first use. */
    @JvmField
    val stateHolder: Lazy<ScreenTagState> = lazy { ScreenTagState() }

    /**
     * Replaced in onActivityStarted only when the started activity is a FragmentActivity, so a
     * plain activity leaves the previous manager in place.
     */
    @JvmField
    var supportFragmentManager: Any? = null

    /**
     * Keeps the helper, repository and resolver arguments, sets currentScreenName to "unknown" and
     * starts an empty name map. It is the only constructor that sets enabled to true.
     */
    constructor(
        fragmentLifecycleDataProvider: SessionDataHelper,
        managerHelper: ManagerHelper,
        screenTagRepository: ScreenTagRepository,
        dominantFragmentResolver: SessionDataHelper
    ) {
        val fragmentDataHash = SessionDataHelper()
        this.managerHelper = managerHelper
        this.screenTagRepository = screenTagRepository
        this.dominantFragmentResolver = dominantFragmentResolver
        currentScreenName = "unknown"
        screenNameMap = LinkedHashMap<String, String>()
        enabled = true
    }

    /**
     * Stores the application context and the repository factory in the helper and repository
     * fields. It also takes the shared ScreenStore as the name map and DefaultPolicy.instance as
     * the fragment manager field.
     */
    constructor(context: Context, repositoryFactory: ScreenRepositoryFactory?) {
        managerHelper = context.applicationContext
        screenTagRepository = repositoryFactory
        val sessionStore = ArrayConverter.sessionStore
        screenNameMap = ScreenStore.shared
        supportFragmentManager = DefaultPolicy.instance
    }

    /**
     * Fills the remaining fields from DefaultSettings and DefaultValues and keeps the given
     * context as is, null included.
     */
    constructor(context: Context?) {
        managerHelper = context
        screenTagRepository = DefaultSettings.instance
        currentScreenName = DefaultValues.label
        screenNameMap = DefaultValues.entries
    }

    /** Keeps the screen tagged for the pausing activity as its pause screen. */
    fun onPaused(activity: Activity) {
        val sessionState = (screenTagRepository as ScreenTagRepository).sessionState
        // When no screen has been tagged yet, lastTag is null and the pause list is left
        // unchanged.
        sessionState.lastTag?.let { sessionState.pauseCallbacks.add(it) }
    }

    /**
     * Records the activity's simple class name, which resolveScreenName later turns into the base
     * of every screen tag.
     */
    fun onActivityStarted(activity: Activity) {
        val str = activity.javaClass.simpleName
        (managerHelper as ManagerHelper).activityName = str
        if (activity is FragmentActivity) {
            supportFragmentManager = activity.supportFragmentManager
        }
    }

    fun onFragmentStarted(
        fragmentManager: FragmentManager?, fragment: Fragment?
    ) {
        val repository = screenTagRepository as ScreenTagRepository
        val sessionState = repository.sessionState
        // Null fragments and navigation host fragments are neither counted nor tagged.
        if ((fragment == null) || NavHostFragmentDetector.isNavHostFragment(fragment)) {
            return
        }
        // A starting dialog clears the fragment state when no fragment is counted yet, then is
        // counted below.
        if (fragment is DialogFragment) {
            sessionState.fragmentStarted = false
            // The reset runs only when the count is exactly zero.
            if (sessionState.activeFragmentCount == 0) {
                repository.resetFragmentState()
            }
        }

        val str = fragment.javaClass.simpleName
        // Every other fragment, dialogs included, is marked as started and raises the count that
        // onFragmentDestroyed lowers again.
        sessionState.fragmentStarted = true
        sessionState.activeFragmentCount++

        if (isFragmentNameReadable()) {
            // The boolean result is ignored here: when no fragment screen name is found, nothing
            // is tagged on start.
            trackFragmentWithPath(fragmentManager)
        } else {
            // Hashed-suffix scheme, passing the fragment's simple class name as the fallback hash
            // input.
            trackFragmentScreen(fragmentManager, fragment.javaClass.simpleName)
        }
    }

    fun onFragmentDestroyed(fragmentManager: FragmentManager?, fragment: Fragment?) {
        // For a non-dialog fragment attached to an activity, this drops the activity's identity
        // hash from the data sender's activity stack. Failures there are ignored, so the tagging
        // below still runs.
        if (fragment != null && fragment !is DialogFragment) {
            val activity = fragment.activity
            if (activity != null) {
                try {
                    val coordinator = AppComponent.getInstance().getDataSender()
                    (coordinator.activityTracker.activityStack as LinkedHashSet<Int>)
                        .remove(System.identityHashCode(activity))
                } catch (_: Exception) {}
            }
        }

        if (isFragmentNameReadable()) {
            val helper = managerHelper as ManagerHelper
            val repository = screenTagRepository as ScreenTagRepository
            // When a dialog closes, the screen falls back to the fragment still selected. It uses
            // the bare activity screen if there is none or if no path name can be built for it.
            if (fragment is DialogFragment) {
                val activeFragment = SessionDataHelper.findSelectedFragment(fragmentManager)
                if (activeFragment != null) {
                    val activeFragmentName = activeFragment.javaClass.simpleName
                    repository.resetFragmentState()
                    if (!trackFragmentWithPath(fragmentManager)) {
                        ManagerHelper.tagScreen(repository.resolveScreenName(helper.activityName))
                    }
                } else {
                    ManagerHelper.tagScreen(repository.resolveScreenName(helper.activityName))
                }
            } else {
                val activity = fragment?.activity
                val window = activity?.window
                val targetView = window?.decorView
                // Re-tagging after a regular fragment is posted as a TaskRunnable to the decor
                // view, so it runs later from the UI thread's message queue rather than inside
                // this callback. Nothing is posted when the fragment has no activity or window.
                if (targetView != null) {
                    targetView.post(TaskRunnable(activity, this, fragmentManager, 4))
                }
            }
        } else if (fragment is DialogFragment) {
            // In the hashed-suffix scheme only a closing dialog triggers a re-tag; destroying a
            // regular fragment tags nothing here.
            val activeFragment = SessionDataHelper.findSelectedFragment(fragmentManager)
            if (activeFragment != null) {
                val fragmentName = activeFragment.javaClass.simpleName
                (screenTagRepository as ScreenTagRepository).resetFragmentState()
                trackFragmentScreen(fragmentManager, fragmentName)
            } else {
                val helper = managerHelper as ManagerHelper
                ManagerHelper.tagScreen((screenTagRepository as ScreenTagRepository).resolveScreenName(helper.activityName))
            }
        }

        // Runs for every destroy event, whatever the scheme or fragment type.
        val repository = screenTagRepository as ScreenTagRepository
        val sessionState = repository.sessionState
        sessionState.fragmentStarted = false
        // Pre-decrement: a count of 1 becomes 0 and resets the fragment state, while a count
        // already at 0 drops to -1 without a reset.
        if (--sessionState.activeFragmentCount == 0) {
            repository.resetFragmentState()
        }
    }

    /**
     * Ends the activity's tagging cycle. The pause and stop lists are gathered, flushed together
     * when they hold more than one entry and saved as the previous lists. They are then cleared
     * along with the background list and the name map.
     */
    fun onActivityDestroyed(activity: Activity) {
        val c = screenTagRepository as ScreenTagRepository
        val sessionState = c.sessionState
        val previousStops = c.previousStopCallbacks
        val previousPauses = c.previousPauseCallbacks
        val stopCallbacks = sessionState.stopCallbacks
        val pauseCallbacks = sessionState.pauseCallbacks

        val firstPause: String? =
            if (pauseCallbacks.isEmpty())
                null
            else pauseCallbacks.iterator().next()

        val currentScreen = firstPause?.let { Pair(it, sessionState.lastTag) }

        val tag = ArrayList<String?>()
        // Lists are gathered only while collecting is false. The flag stays true through the flush
        // and is reset to false afterwards.
        if (!c.collecting) {
            tag.addAll(pauseCallbacks)
            tag.addAll(stopCallbacks)
            c.collecting = true
        }

        val screens = ArrayList(tag)
        // Example: one pause tag and no stop tags give a single entry, which is not flushed; one
        // pause and one stop give two, which are.
        if (screens.isNotEmpty() && screens.size > 1) {
            c.flushScreens(screens)
        }

        c.collecting = false
        // The previous lists are replaced, not appended to, so they hold only this activity's
        // pause and stop tags.
        previousPauses.clear()
        previousStops.clear()
        previousPauses.addAll(pauseCallbacks)
        previousStops.addAll(stopCallbacks)
        val visited = sessionState.resumeCallbacks
        stopCallbacks.clear()
        pauseCallbacks.clear()
        sessionState.backgroundCallbacks.clear()
        // Resume tags are kept while a fragment is marked as started and cleared otherwise.
        if (visited.isNotEmpty() && !sessionState.fragmentStarted) {
            visited.clear()
        }
        (screenNameMap as LinkedHashMap<*, *>).clear()
    }

    /**
     * Hashed-suffix tagging: the tag is the resolved activity name, followed by an underscore and
     * a hash prefix when the built fragment tree has children. Example: resolved name N with
     * prefix P tags N_P, or just N when the tree has no children. It runs only while the analytics
     * session is in RunningSessionState, and any exception is swallowed.
     */
    fun trackFragmentScreen(fragmentManager: FragmentManager?, fragmentName: String?) {
        try {
            val analyticsSession = AnalyticsSession.instance
            if (analyticsSession != null && analyticsSession.stateStore.value is RunningSessionState) {
                // A screen counts as multi-fragment when the manager reports its fragments ready
                // or more than one fragment is visible; a null manager never counts.
                val isFragmentNamesReady = fragmentManager != null && (SessionDataHelper.areFragmentsReady(fragmentManager) || SessionDataHelper.countVisibleFragments(fragmentManager) > 1)

                val repository = screenTagRepository as ScreenTagRepository
                val name = repository.resolveScreenName((managerHelper as ManagerHelper).activityName)
                val builder = StringBuilder(name)
                val treeBuilder = FragmentTreeBuilder()
                treeBuilder.fragmentManager = fragmentManager
                treeBuilder.fragmentNameMap = SessionDataHelper.collectFragmentNames(fragmentManager)
                treeBuilder.activityName = name
                val fragmentTree: FragmentPath = treeBuilder.build()
                // The hash input is the whole tree's string when fragments are ready, otherwise
                // the given fragment name. A null manager makes the !! throw, which the catch
                // absorbs, so nothing is tagged.
                val prefix = SessionDataHelper.hashPrefix(
                    if (SessionDataHelper.areFragmentsReady(fragmentManager!!)) {
                        fragmentTree.toString()
                    } else {
                        fragmentName
                    }
                )

                HashUtils.log(this)

                (fragmentTree.children as List<*>).size
                if ((fragmentTree.children as Collection<*>).isNotEmpty()) {
                    builder.append("_").append(prefix)
                }

                HashUtils.log(this)

                (fragmentTree.children as List<*>).size
                val screenName = builder.toString()
                if (isFragmentNamesReady) {
                    repository.sessionState.multiFragmentScreens.add(screenName)
                }

                ManagerHelper.tagScreen(screenName)

                val info = FragmentDataAssociation()
                info.tagScreenName = screenName
                info.fragmentData = fragmentTree
                repository.sessionState.entries!!.add(info)
            }
        } catch (e: Exception) {
            HashUtils.log(this)
            e.message
        }
    }

    /**
     * Path tagging: when a fragment screen name S is found for resolved activity name N, it tags
     * N/S, maps N/S to N_P for a non-blank hash prefix P, stores the tree and returns true. It
     * returns false and tags nothing when no name is found or anything throws, which lets
     * onFragmentDestroyed fall back to the activity screen.
     */
    fun trackFragmentWithPath(fragmentManager: FragmentManager?): Boolean {
        val helper = managerHelper as ManagerHelper
        val c = screenTagRepository as ScreenTagRepository
        val sessionState = c.sessionState
        return try {
            val name = c.resolveScreenName(helper.activityName)
            val screenName = SessionDataHelper.findActivityScreenName(fragmentManager)

            val tagInfo = if (screenName != null) {
                "$name/$screenName"
            } else {
                name
            }

            HashUtils.log(this)

            if (screenName != null) {
                val isFragmentNamesReady = (fragmentManager != null && (SessionDataHelper.areFragmentsReady(fragmentManager) || SessionDataHelper.countVisibleFragments(fragmentManager) > 1))

                if (isFragmentNamesReady) {
                    sessionState.multiFragmentScreens.add(tagInfo)
                }

                // Now build fragment tree once
                val treeBuilder = FragmentTreeBuilder()
                treeBuilder.fragmentManager = fragmentManager
                treeBuilder.fragmentNameMap = SessionDataHelper.collectFragmentNames(fragmentManager)
                treeBuilder.activityName = name
                val fragmentTree: FragmentPath = treeBuilder.build()

                // Same hash input rule as in trackFragmentScreen, with the found screen name as
                // the fallback.
                val prefix = SessionDataHelper.hashPrefix(
                    if (SessionDataHelper.areFragmentsReady(fragmentManager!!))
                        fragmentTree.toString()
                    else
                        screenName
                )

                // A null or blank prefix leaves the map untouched, but the path tag is still sent.
                if (prefix != null && !prefix.isBlank()) {
                    (screenNameMap as LinkedHashMap<String, String>).put(tagInfo, "$name" + "_" + prefix)
                }

                ManagerHelper.tagScreen(tagInfo)

                val info = FragmentDataAssociation()
                info.tagScreenName = tagInfo
                info.fragmentData = fragmentTree
                sessionState.entries!!.add(info)

                true
            } else {
                false
            }
        } catch (e: Exception) {
            HashUtils.log(this)
            e.message
            false
        }
    }
}
