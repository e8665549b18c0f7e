// Stands in for androidx.fragment's FragmentTransition (a = the platform transition implementation).
package androidx.fragment.app

object m0_2 {
    /**
     * This is null here, while androidx provides a platform transition implementation from API 21
     * on.
     */
    @JvmField
    var a: r0_2? = null
}
