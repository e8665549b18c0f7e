/*
 * Works as a dynamic-proxy invocation handler: whatever interface method is called, it writes the
 * call's first argument into the holder's private googleMap field and returns null to the caller.
 */
package app.lifecycle

import android.view.View
import app.mapview.MapState
import app.mapview.MapStateHolder
import java.lang.ref.WeakReference
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

class MapStateProxyHandler(stateHolder: MapStateHolder, val target: Any) : InvocationHandler {
    val stateHolder: MapState = stateHolder

    override fun invoke(proxy: Any?, method: Method, args: Array<out Any?>): Any? {
        // Stores the first callback argument in the holder's private googleMap field
        stateHolder.javaClass.getDeclaredField("googleMap").apply {
            // The field is private, so access checks are turned off before it is written by
            // reflection.
            isAccessible = true
            set(stateHolder, args[0])
        }
        WeakReference(target as? View)
        return null
    }
}
