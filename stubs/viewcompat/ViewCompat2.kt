// Stands in for androidx.core ViewCompat's static state touched before insets dispatch.
package viewcompat

object ViewCompat2 {
    @JvmField
    val viewMap: MutableMap<Any?, Any?> = java.util.WeakHashMap()
}
