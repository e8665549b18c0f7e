// Stands in for androidx.fragment's FragmentTransitionImpl.
package androidx.fragment.app

abstract class r0_2
