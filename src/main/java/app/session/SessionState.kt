/*
 * Holds shared mutable session bookkeeping: a counter, an enabled flag, lists of lifecycle
 * callbacks, string-keyed maps of event handlers, and pending string pairs.
 */
package app.session

import android.app.Activity
import app.session.PropertyStore as KeyValueData
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList

internal class SessionState {
  var refCount = 0
  var enabled = false

  /**
   * Copy-on-write lists let callbacks be added or removed while another thread iterates them,
   * without a ConcurrentModificationException.
   */
  val startCallbacks = CopyOnWriteArrayList<Function2<Activity, KeyValueData, Unit>>()
  val stopCallbacks = CopyOnWriteArrayList<Function1<KeyValueData, Unit>>()
  val pauseCallbacks =
    CopyOnWriteArrayList<Function3<String, String, KeyValueData, Unit>>()
  val resumeCallbacks =
    CopyOnWriteArrayList<Function3<String, String, KeyValueData, Unit>>()
  val foregroundCallbacks =
    CopyOnWriteArrayList<Function2<Activity, KeyValueData, Unit>>()
  val backgroundCallbacks =
    CopyOnWriteArrayList<Function2<Activity, KeyValueData, Unit>>()
  /**
   * Single calls on these maps are synchronized, but iterating either map needs a manual lock on
   * that map.
   */
  val sessionMap: MutableMap<String, (SessionEvent) -> Unit?> =
    Collections.synchronizedMap(HashMap())
  val sessionFlags: MutableMap<String, (SessionEvent) -> Unit?> =
    Collections.synchronizedMap(HashMap())

  val pendingEvents =
    CopyOnWriteArrayList<Pair<String, String>>()

  val label = ""

}
