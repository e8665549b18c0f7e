/*
 * A functional interface, so a lambda such as { false } implements it.
 */
package app.session

import android.view.View

/**
 * Asked for each child while a touched group is searched for a name; true stops the search at
 * that child.
 */
fun interface GestureInterceptorState {
    fun serverTimestamp(view: View): Boolean?
}
