/*
 * Passes a fragment manager to the session data helper's lookup of its selected fragment and
 * returns that nullable result unchanged.
 */
package session

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/** Finds the fragment shown by a fragment manager. */
object FragmentLookup {
    /**
     * This makes the call static, so Java callers can use FragmentLookup.find without the INSTANCE
     * field.
     */
    @JvmStatic
    fun find(fragmentManager: FragmentManager): Fragment? = app.session.SessionDataHelper.findSelectedFragment(fragmentManager)
}
