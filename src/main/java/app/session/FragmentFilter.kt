package app.session

import androidx.fragment.app.Fragment

/** Fragments that take no part in screen tracking. */
object FragmentFilter {
    /** A fragment that is not visible (hidden, detached or without a shown view) is ignored. */
    @JvmStatic
    fun isIgnored(fragment: Fragment): Boolean = !fragment.isVisible
}
