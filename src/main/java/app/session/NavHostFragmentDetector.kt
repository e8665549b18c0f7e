/*
 * Tells whether a fragment is a navigation host, using the class looked up once at initialization
 * when it exists.
 */
package app.session

import androidx.fragment.app.Fragment

object NavHostFragmentDetector {

    // Null when the navigation library is not on the classpath
    val navHostFragmentClass: Class<*>? =
        try {
            Class.forName("androidx.navigation.fragment.NavHostFragment")
        } catch (e: ClassNotFoundException) {
            null
        }

    fun isNavHostFragment(fragment: Fragment): Boolean {
        return if (navHostFragmentClass != null) {
            navHostFragmentClass.isInstance(fragment)
        } else {
            // Without the class only an exact simple-name match counts, so subclasses with other
            // names return false; isInstance above also accepts subclasses.
            fragment.javaClass.simpleName == "NavHostFragment"
        }
    }
}
