// Stands in for androidx.fragment's transition info (o = pop, n = shared elements).
package androidx.fragment.app

class l_2(@JvmField val o: Boolean, @JvmField val n: Any?)
