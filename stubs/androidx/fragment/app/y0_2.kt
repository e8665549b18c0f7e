// Stands in for androidx.fragment's SpecialEffectsController.Operation (c = its fragment).
package androidx.fragment.app

class y0_2(@JvmField val c: Fragment)
