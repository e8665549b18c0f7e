/*
 * SortComparator picks one of several orderings by `kind` and returns a negative, zero or positive
 * result in the usual `Comparator` way. Each kind casts both arguments to the type it expects, so
 * mixing types throws `ClassCastException`. Kinds 1 and 8 sort in descending order.
 * `DEFAULT_ORDER` orders scopes by URI.
 */
package app.ordering

import android.graphics.Bitmap
import com.google.android.gms.common.internal.Preconditions as ArgChecks
import com.google.android.gms.common.api.Scope
import com.google.android.gms.location.ActivityTransition
import java.lang.Integer as ComparisonUtils
import counters.CounterEntry
import layout.LayoutEntry
import sizing.SizedEntry
import androidx.core.view.ViewCompat
import java.util.Comparator

class SortComparator(@JvmField val kind: Int) : Comparator<Any> {
    override fun compare(o: Any?, o1: Any?): Int = when (kind) {
        0 -> {
            // Transitions are ordered first by activity type and then by transition type. For
            // example, types 3 and 7 give -1, and equal types with transitions 1 and 0 give 1.
            val x = o as ActivityTransition
            val y = o1 as ActivityTransition
            ArgChecks.checkNotNull(x)
            ArgChecks.checkNotNull(y)
            if (x.activityType != y.activityType) {
                if (x.activityType < y.activityType) -1 else 1
            } else if (x.transitionType == y.transitionType) {
                0
            } else {
                if (x.transitionType < y.transitionType) -1 else 1
            }
        }
        1 -> {
            val x = o as android.view.View
            val y = o1 as android.view.View
            // Views with a higher Z sort first. For example, Z values 4f and 2f give -1.
            val vX = ViewCompat.getZ(x)
            val vY = ViewCompat.getZ(y)
            if (vX > vY) -1 else if (vX < vY) 1 else 0
        }
        2 -> (o as Scope).scopeUri.compareTo((o1 as Scope).scopeUri)
        3 -> (o as Scope).scopeUri.compareTo((o1 as Scope).scopeUri)
        // Each package name is mapped to a rank: -1 for the four-name list, 1 for the single-name
        // list, and 0 otherwise. The ranks are then compared, so a listed name from the first list
        // sorts before an unlisted one, for example compare(-1, 0) = -1.
        4 -> ComparisonUtils.compare(
            (o as String).let { pkg ->
                val knownBrowsers = arrayOf(
                    "com.android.chrome",
                    "com.chrome.beta",
                    "com.chrome.dev",
                    "com.microsoft.emmx"
                )
                when {
                    knownBrowsers.toSet().contains(pkg) -> -1
                    setOf("org.mozilla.firefox").contains(pkg) -> 1
                    else -> 0
                }
            },
            (o1 as String).let { pkg ->
                val knownBrowsers = arrayOf(
                    "com.android.chrome",
                    "com.chrome.beta",
                    "com.chrome.dev",
                    "com.microsoft.emmx"
                )
                when {
                    knownBrowsers.toSet().contains(pkg) -> -1
                    setOf("org.mozilla.firefox").contains(pkg) -> 1
                    else -> 0
                }
            }
        )
        // The result is the difference of the counts, so its sign gives the order. For example,
        // counts 5 and 9 give -4.
        5 -> (o as CounterEntry).count - (o1 as CounterEntry).count
        6 -> (o as android.view.View).top - (o1 as android.view.View).top
        // This kind uses the natural ordering of the first argument.
        7 -> (o as Comparable<Any?>).compareTo(o1 as Comparable<*>?)
        // The arguments are read in swapped order, so larger allocations sort first. For example,
        // 2048 bytes against 1024 bytes gives compare(1024, 2048) = -1.
        8 -> ComparisonUtils.compare(
            ((o1 as Map.Entry<*, *>).value as Bitmap).allocationByteCount,
            ((o as Map.Entry<*, *>).value as Bitmap).allocationByteCount
        )
        // Any kind above 9, or below 0, falls through to ordering by `size`.
        9 -> (o as LayoutEntry).position - (o1 as LayoutEntry).position
        else -> (o as SizedEntry).size - (o1 as SizedEntry).size
    }

    companion object {
        @JvmField
        val DEFAULT_ORDER = SortComparator(2)
    }
}
