package app.session

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.core.ActivityTracker
import app.session.HashUtils
import java.util.Collections
import java.util.HashMap
import java.util.WeakHashMap

class FragmentLifecycleTracker {
    val observedManagers: MutableSet<FragmentManager>

    init {
        // This set is backed by a WeakHashMap, so holding a manager here does not stop it from
        // being garbage collected.
        observedManagers = Collections.newSetFromMap(WeakHashMap())
    }

    fun watchActivity(activity: FragmentActivity) {
        val fragmentManager = activity.supportFragmentManager
        // add() returns false for a manager that is already watched. Returning here keeps the
        // callback from being registered twice and events from being duplicated.
        if (!observedManagers.add(fragmentManager)) {
            return
        }

        val component = AppComponent.Companion.getInstance(
            ActivityTracker.Companion.getInstance(),
            ClockHolder.Companion.getInstance()
        )
        // A ScreenFragmentTracker is created only when no session logger is set, so an existing
        // logger is kept.
        if (component.sessionLogger == null) {
            component.sessionLogger =
                ScreenFragmentTracker(component.getDeviceInfoProvider())

        }

        val impl = component.sessionLogger
        // This is non-null because the block above sets a logger when one is missing.
        fragmentManager.registerFragmentLifecycleCallbacks(impl!!, true)
        // From the first registration on, resumed fragments are tracked.
        component.getSessionController()
        component.settingsStateHolder!!.tryFire()

        // Dispatch resumed for fragments that are already resumed
        dispatchResumedRecursively(fragmentManager)
    }

    companion object {
        /**
         * Returns null instead of throwing when the child manager cannot be obtained, and logs the
         * message as an EXCEPTION event.
         */
        fun getChildFragmentManagerSafe(fragment: Fragment): FragmentManager? {
            try {
                return fragment.childFragmentManager
            } catch (e: IllegalStateException) {
                val props = HashMap<String, String?>()
                props.put("site_of_error", "UXCamFragmentDataBuilder::getChildFragmentManager()")
                props.put("reason", e.message)
                HashUtils.logEvent(
                    "[ #event# ]".replace("#event#", "EXCEPTION"),
                    props
                )
            }
            return null
        }

        /**
         * Recursively dispatches onFragmentResumed events for all currently resumed fragments.
         *
         * @param fragmentManager The fragment manager to scan
         */
        fun dispatchResumedRecursively(fragmentManager: FragmentManager) {
            val component = AppComponent.Companion.getInstance(
                ActivityTracker.Companion.getInstance(),
                ClockHolder.Companion.getInstance()
            )
            if (component.sessionLogger == null) {
                component.sessionLogger =
                    ScreenFragmentTracker(component.getDeviceInfoProvider())

            }
            // The !! relies on the null check just above having set a logger.
            val impl = component.sessionLogger!!

            // Iterate through all fragments in this manager
            val fragments = fragmentManager.fragments
            for (i in fragments.indices) {
                val f = fragments.get(i)

                if (f != null) {
                    // Check if fragment is resumed and visible
                    if (f.isResumed && !FragmentFilter.isIgnored(f)) {
                        // Dispatch onFragmentResumed for this fragment
                        try {
                            // An exception from one fragment is swallowed so the remaining
                            // fragments still get dispatched.
                            impl.onFragmentResumed(fragmentManager, f)
                        } catch (e: Exception) {
                            // Defensive: don't crash on dispatch errors
                        }

                        // Recursively check child fragments
                        // This handles nested fragment scenarios (fragment inside fragment)
                        try {
                            // This only descends into fragments that passed the check above, so
                            // children of ignored fragments are never visited.
                            dispatchResumedRecursively(f.childFragmentManager)
                        } catch (e: Exception) {
                            // Defensive: accessing the child manager may throw - just continue
                        }
                    }
                }
            }
        }
    }
}
