/*
 * Holds a pending tag request with its activity, which is kept as a weak reference, and that
 * activity's identity hash.
 */
package app.session

import android.app.Activity
import java.lang.ref.WeakReference

data class PendingTag(
  val activityRef: WeakReference<Activity>?,
  val mode: TrackingMode,
  val source: TagSource,
  val providedName: String?,
  val tagger: String?,
  val localSessionId: String?
)  {

  val activityHash: Int

  init {
    val activity = activityRef?.get()
    // Fixed at construction; zero when no activity is present.
    activityHash = if (activity != null) System.identityHashCode(activity) else 0
  }
}
