// Stands in for androidx.fragment's special-effects animation info (c.a = the effects controller).
package androidx.fragment.app

class d_2(@JvmField val c: Holder) {
    class Holder(@JvmField val a: Controller)

    fun interface Controller {
        fun c(effect: d_2)
    }
}
