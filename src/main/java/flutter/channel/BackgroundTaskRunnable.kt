/*
 * Bundles many unrelated deferred jobs into one Runnable. A constructor stores an integer task id
 * and up to three untyped argument slots, and run() switches on the id to a private method or an
 * inline branch that casts those slots to the types that job expects. Ids 0 to 9 each select one
 * fixed job: storage channel calls, a header scroll step, launcher handling, a callable reply, a
 * cloud message acknowledgement, frame callback teardown, work execution reporting, constraint
 * proxy toggling, view tracking and work start. The slots are public and mutable, so callers may
 * fill them after construction, but each object must sit in the slot the chosen job reads, or the
 * cast throws ClassCastException when run() executes.
 */
package flutter.channel

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.Choreographer
import android.view.View
import androidx.appcompat.app.w_2
import androidx.appcompat.widget.z1_2
import app.layout.CoordinatorLayout
import androidx.work.impl.background.systemalarm.ConstraintProxyUpdateReceiver
import behavior.ScrollingHeaderBehavior
import androidx.work.WorkerParameters
import io.flutter.plugin.common.MethodCall as ChannelCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel as ChannelSender
import com.google.android.gms.cloudmessaging.CloudMessage
import app.layout.AppBarLayout
import com.google.firebase.messaging.p_2
import crypto.KeyAlgorithm
import crypto.StorageAlgorithm
import dispatch.TaskRunnable
import androidx.work.impl.ExecutionListener as ExecutionCallback
import androidx.work.impl.StartStopToken as StartToken
import androidx.work.impl.WorkLauncherImpl as WorkLauncher
import com.google.common.util.concurrent.ListenableFuture as ResultFuture
import java.io.FileNotFoundException
import java.io.PrintWriter
import java.io.StringWriter
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.WeakHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import kotlin.jvm.internal.Ref
import launcher.LaunchRequest
import launcher.Launcher
import app.delegate.DelegatingHandler
import androidx.work.impl.model.WorkGenerationalId as WorkKey
import androidx.core.util.Consumer as ReplyCallback
import java.util.concurrent.Callable as ResultCallable
import rpc.MessageRequest
import rpc.RpcExecutors
import app.auth.SessionAuthenticator
import com.google.android.gms.tasks.Tasks as TaskFactory
import app.occlusion2.ViewFilter
import app.occlusion2.ViewBlockState as ViewState
import tracking.ViewTrackingStats
import androidx.work.impl.utils.PackageManagerHelper as ComponentHelper
import app.capture2.WeakViewListener
import androidx.work.Logger as WorkLogger

/**
 * Each instance runs exactly one kind of job, because taskId is fixed at construction while the
 * three argument slots can still be reassigned.
 */
class BackgroundTaskRunnable : Runnable {
  @JvmField
  val taskId: Int

  @JvmField
  var firstArg: Any? = null

  @JvmField
  var secondArg: Any? = null

  @JvmField
  var thirdArg: Any? = null

  /**
   * With this constructor all three slots start as null and must be assigned before run() is
   * called, since every job casts at least one of them.
   */
  constructor(taskId: Int) {
    this.taskId = taskId
  }

  constructor(
    firstArg: Any?,
    secondArg: Any?,
    thirdArg: Any?,
    taskId: Int,
  ) {
    this.firstArg = firstArg
    this.secondArg = secondArg
    this.thirdArg = thirdArg
    this.taskId = taskId
  }

  // Same fields as above, with the arguments given in another order.
  constructor(
    firstArg: Any?,
    secondArg: Any?,
    thirdArg: Any?,
    taskId: Int,
    random: Boolean,
  ) {
    // The values rotate: a call with (a, b, c, id, flag) yields firstArg = c, secondArg = a and
    // thirdArg = b.
    this.secondArg = firstArg
    this.thirdArg = secondArg
    this.firstArg = thirdArg
    this.taskId = taskId
  }

  /**
   * Serves one storage method-channel call, with firstArg as the environment, secondArg as the
   * call and thirdArg as the result. Options from the call's arguments are applied to the storage
   * before any method runs, so each call can reconfigure it.
   */
  private fun runChannelTask() {
    val call = secondArg as ChannelCall
    val result = thirdArg as MethodChannel.Result
    val authClient = firstArg as DeviceEnvironment
    var resetOnError = false
    try {
      authClient.storage.apply {
        options = (call.arguments as Map<*, *>)["options"] as Map<String?, String?>?
        applyOptions()
      }
      // Computed before the when block so that the catch clause can see it. It is true only when
      // the options map the key to the string "true". Any other value, or a missing key, leaves it
      // false.
      resetOnError = (authClient.storage.options as Map<*, *>).containsKey("resetOnError") &&
        (authClient.storage.options as Map<*, *>)["resetOnError"]!! ==
        "true"

      when (call.method) {
        "write" -> {
          // The same getKey helper is used by write, read, containsKey and delete, so all four
          // address the same stored entry for a given call.
          val key = DeviceEnvironment.getKey(authClient, call)
          val value = (call.arguments as Map<*, *>)["value"] as String?

          if (value != null) {
            authClient.storage.write(key, value)
            result.success(null)
          } else {
            // A missing or null value is rejected with an error whose code is "null", and nothing
            // is written.
            result.error("null", null, null)
          }
        }
        "read" -> {
          val key = DeviceEnvironment.getKey(authClient, call)
          // ensureInitialized runs before preferences is read. The cast on the next line requires
          // that it has produced a SharedPreferences.
          val storage = authClient.storage.apply { ensureInitialized() }
          // An absent key replies null without calling decrypt, so decrypt only ever receives
          // stored values.
          if ((storage.preferences as SharedPreferences).contains(key)) {
            val current = authClient.storage.apply { ensureInitialized() }
            val value = (current.preferences as SharedPreferences).getString(key, null)
            // Unless the storage is in plain mode, the stored string goes through decrypt. In
            // plain mode it is returned exactly as stored.
            val o: String? =
              if (!current.isPlainStorage()) {
                current.decrypt(value)
              } else {
                value
              }
            result.success(o)
          } else {
            result.success(null)
          }
        }
        "readAll" -> {
          val value = authClient.storage.readAll()
          result.success(value)
        }
        "containsKey" -> {
          val key = DeviceEnvironment.getKey(authClient, call)
          val storage = authClient.storage.apply { ensureInitialized() }
          (storage.preferences as SharedPreferences).contains(key).let { result.success(it) }
        }
        "delete" -> {
          val key = DeviceEnvironment.getKey(authClient, call)
          val storage = authClient.storage.apply { ensureInitialized() }
          (storage.preferences as SharedPreferences).edit().also { it.remove(key) }.apply()
          result.success(null)
        }
        "deleteAll" -> {
          val storage = authClient.storage.apply { ensureInitialized() }
          (storage.preferences as SharedPreferences).edit()
            .also { editor: SharedPreferences.Editor ->
              editor.clear()

              if (!storage.isPlainStorage()) {
                editor.putString(
                  "FlutterSecureSAlgorithmKey",
                  ((storage.algorithms as p_2).v as KeyAlgorithm).name,
                )
                editor.putString(
                  "FlutterSecureSAlgorithmStorage",
                  ((storage.algorithms as p_2).w as StorageAlgorithm).name,
                )
              }
            }.apply()
          result.success(null)
        }
        else -> result.notImplemented()
      }
    } catch (e: FileNotFoundException) {
      Log.i("Creating sharedPrefs", e.localizedMessage)
    } catch (e: Exception) {
      // With resetOnError, any failure clears the storage the same way deleteAll does and replies
      // success with a message instead of an error. If the reset itself throws, the error reply
      // carries that second exception's stack trace.
      if (resetOnError) {
        try {
          val storage = authClient.storage.apply { ensureInitialized() }
          (storage.preferences as SharedPreferences).edit().also { editor: SharedPreferences.Editor ->
            editor.clear()

            if (!storage.isPlainStorage()) {
              editor.putString(
                "FlutterSecureSAlgorithmKey",
                ((storage.algorithms as p_2).v as KeyAlgorithm).name,
              )
              editor.putString(
                "FlutterSecureSAlgorithmStorage",
                ((storage.algorithms as p_2).w as StorageAlgorithm).name,
              )
            }
          }.apply()
          result.success("Data has been reset")
        } catch (e: Exception) {
          val errors = StringWriter()
          e.printStackTrace(PrintWriter(errors))
          result.error("Exception encountered", call.method, errors.toString())
        }
      } else {
        // The error reply puts the method name in the message slot and the full stack trace,
        // rendered through a StringWriter, in the details slot.
        val errors = StringWriter()
        e.printStackTrace(PrintWriter(errors))
        result.error("Exception encountered", call.method, errors.toString())
      }
    }
  }

  /**
   * Performs one animation step of a header scroll, with firstArg as the behavior, secondArg as
   * the coordinator and thirdArg as the child. While the scroller still has offset to compute, the
   * behavior scrolls to the current Y and this runnable reposts itself. Once the scroller
   * finishes, the final branch runs once. A null child or null scroller stops the loop without
   * that final step.
   */
  private fun runScrollTask() {
    val parent = secondArg as CoordinatorLayout
    val layout = firstArg as ScrollingHeaderBehavior
    val child = thirdArg as View?

    if (child != null) {
      layout.scroller?.let { scroller ->
        if (scroller.computeScrollOffset()) {
          layout.scrollTo(
            parent,
            child,
            layout.scroller!!.currY,
          )
          // Reposting this same instance keeps all three slots, so every frame reuses the same
          // parent, behavior and child.
          child.postOnAnimation(this)
        } else {
          // When the scroll finishes, the behavior must be an AppBarLayout.BaseBehavior and the
          // child an AppBarLayout. With any other types these casts throw.
          val behavior = layout as AppBarLayout.BaseBehavior<AppBarLayout>
          val appBarLayout = child as AppBarLayout
          behavior.C(
            parent,
            appBarLayout,
          )
          if (appBarLayout.c0) {
            appBarLayout.e(
              appBarLayout.f(
                AppBarLayout.BaseBehavior.z(parent),
              ),
            )
          }
        }
      }
    }
  }

  private fun runLauncherTask() {
    // Handling runs under Launcher.lock, so launcher tasks sharing that lock run one at a time.
    // The success reply is sent after the lock is released and only if handle returns normally.
    synchronized(Launcher.lock) {
      Launcher.handle(
        firstArg as Launcher,
        secondArg as LaunchRequest,
      )
    }
    (thirdArg as MethodChannel.Result).success(null)
  }

  /**
   * Acknowledges a received cloud message, with thirdArg as the message, secondArg as a Context
   * and firstArg as a CountDownLatch. The message id is read from "google.message_id", falling
   * back to "message_id".
   */
  private fun runCloudMessageTask() {
    val message = thirdArg as CloudMessage
    val intent = message.intent
    val messageId =
      intent.getStringExtra("google.message_id").let {
        if (it == null) {
          intent.getStringExtra("message_id")
        } else {
          it
        }
      }

    val tasks =
      if (TextUtils.isEmpty(messageId)) {
        TaskFactory.forResult<Any?>(null)
      } else {
        val bundle = Bundle()
        // The id is looked up again with the same fallback, so the bundle carries the value that
        // passed the check above.
        bundle.putString(
          "google.message_id",
          with(message.intent) {
            getStringExtra(
              "google.message_id",
            ).let {
              if (it == null) {
                getStringExtra("message_id")
              } else {
                it
              }
            }
          },
        )
        // The product id is copied only when the extra exists, so the default of 0 from
        // getIntExtra is never forwarded for a missing extra.
        var productId: Int? = null
        message.intent.let { intent: Intent ->
          if (intent.hasExtra("google.product_id")) {
            productId = intent.getIntExtra("google.product_id", 0)
          }
        }
        if (productId != null) {
          bundle.putInt("google.product_id", productId!!)
        }
        (secondArg as Context).let {
          bundle.putBoolean("supports_message_handled", true)
          val authenticator = SessionAuthenticator.getInstance(it)
          // The request id is taken and advanced under the authenticator's lock.
          val requestId = synchronized(authenticator) { authenticator.nextId++ }
          authenticator.send(
            MessageRequest(
              requestId,
              2,
              bundle,
              0,
            ),
          )
        }
      }
    // In both branches completion is handed to a DelegatingHandler that wraps the latch from
    // firstArg, and it runs on RpcExecutors.executor.
    tasks.addOnCompleteListener(RpcExecutors.executor, DelegatingHandler(firstArg as CountDownLatch))
  }

  /**
   * Tears down three registrations held in Ref.ObjectRef holders: a pre-draw listener reached
   * through a weakly held view, and two Choreographer frame callbacks. A collected view yields
   * null and skips the removal. Each holder is then set to null, so running this task again
   * removes nothing further.
   */
  private fun runFrameCallbackTask() {
    val globalListener = secondArg as Ref.ObjectRef<Any?>
    val firstLocaleActivityListener = thirdArg as Ref.ObjectRef<Any?>
    val contextListener = firstArg as Ref.ObjectRef<Any?>

    (globalListener.element as WeakViewListener?)?.also { listener: WeakViewListener ->
      (listener.view.get() as View?)?.let { view ->
        val viewTreeObserver = view.viewTreeObserver
        // removeOnPreDrawListener throws on an observer that is no longer alive, hence this check.
        // Any other exception is swallowed so that the frame callbacks below are still removed.
        if (viewTreeObserver.isAlive) {
          try {
            viewTreeObserver.removeOnPreDrawListener(listener.listener)
          } catch (ignored: Exception) {
          }
        }
      }
    }
    globalListener.element = null

    (firstLocaleActivityListener.element as Choreographer.FrameCallback?)?.also { frameCallback ->
      Choreographer.getInstance().removeFrameCallback(frameCallback)
    }
    firstLocaleActivityListener.element = null

    (contextListener.element as Choreographer.FrameCallback?)?.also { listener ->
      Choreographer.getInstance().removeFrameCallback(listener)
    }
    contextListener.element = null
  }

  /**
   * Enables or disables four constraint proxy components from boolean extras of the broadcast
   * intent, with firstArg as the PendingResult, secondArg as the Intent and thirdArg as the
   * Context. A missing extra counts as false, which disables that proxy.
   */
  private fun runProxyUpdateTask() {
    val pendingResult = firstArg as BroadcastReceiver.PendingResult
    val context = thirdArg as Context
    val intent = secondArg as Intent

    try {
      val isBatteryNotLowProxyEnabled =
        intent.getBooleanExtra(
          "KEY_BATTERY_NOT_LOW_PROXY_ENABLED",
          false,
        )
      val isBatteryChargingProxyEnabled =
        intent.getBooleanExtra(
          "KEY_BATTERY_CHARGING_PROXY_ENABLED",
          false,
        )
      val isStorageNotLowProxyEnabled =
        intent.getBooleanExtra(
          "KEY_STORAGE_NOT_LOW_PROXY_ENABLED",
          false,
        )
      val isNetworkStateProxyEnabled =
        intent.getBooleanExtra(
          "KEY_NETWORK_STATE_PROXY_ENABLED",
          false,
        )

      WorkLogger.get().debug(
        WorkLogger.tagWithPrefix("ConstrntProxyUpdtRecvr"),
        "Updating proxies: " +
          "(BatteryNotLowProxy ($isBatteryNotLowProxyEnabled), " +
          "BatteryChargingProxy ($isBatteryChargingProxyEnabled), " +
          "StorageNotLowProxy ($isStorageNotLowProxyEnabled), " +
          "NetworkStateProxy ($isNetworkStateProxyEnabled), ",
      )

      // Each component class is loaded by name through Class.forName. A ClassNotFoundException
      // leaves run(), but the finally block still finishes the broadcast.
      ComponentHelper.setComponentEnabled(
        context,
        Class.forName("androidx.work.impl.background.systemalarm.ConstraintProxy\$BatteryNotLowProxy"),
        isBatteryNotLowProxyEnabled,
      )
      ComponentHelper.setComponentEnabled(
        context,
        Class.forName("androidx.work.impl.background.systemalarm.ConstraintProxy\$BatteryChargingProxy"),
        isBatteryChargingProxyEnabled,
      )
      ComponentHelper.setComponentEnabled(
        context,
        Class.forName("androidx.work.impl.background.systemalarm.ConstraintProxy\$StorageNotLowProxy"),
        isStorageNotLowProxyEnabled,
      )
      ComponentHelper.setComponentEnabled(
        context,
        Class.forName("androidx.work.impl.background.systemalarm.ConstraintProxy\$NetworkStateProxy"),
        isNetworkStateProxyEnabled,
      )
    } finally {
      // This sits in finally so the PendingResult is finished on every path, including when a
      // component update throws.
      pendingResult.finish()
    }
  }

  /**
   * Registers newly seen views for one view root, with firstArg as the candidate view set,
   * secondArg as the tracker and thirdArg as the filter that names the root. Per-root maps are
   * kept in the WeakHashMap taken from tracker.v and keyed by root. Each of those maps goes from a
   * view to its ViewState.
   */
  private fun runViewFilterTask() {
    val views = firstArg as LinkedHashSet<*>
    val tracker = secondArg as z1_2
    val index = tracker.v as WeakHashMap<Any?, Any?>
    val filter = thirdArg as ViewFilter
    val viewRoot = filter.viewRoot
    var filterView = index[viewRoot]
    // The root's map is created on first use. It is removed again below if it still holds no views
    // after this pass.
    if (filterView == null) {
      filterView = WeakHashMap<Any?, Any?>()
      index[viewRoot] = filterView
    }
    val trackedViews = filterView as WeakHashMap<Any?, Any?>

    // Counts the views that the tracker already knows.
    var viewProcessed = 0
    views.forEach { view ->
      if (!(tracker.i as WeakHashMap<*, *>).containsKey(view as View)) {
        trackedViews[view] = ViewState(false)
        z1_2.f(view, tracker)
      } else {
        viewProcessed++
      }
    }

    if (trackedViews.isEmpty()) {
      index.remove(viewRoot)
    }
    // trackedCount adds the root map's full size, including entries from earlier passes. For
    // example, a map that already holds 2 views, given 3 distinct candidates of which 1 is known,
    // grows to 4: trackedCount rises by 4 and skippedCount by 1.
    ViewTrackingStats.passCount.incrementAndGet()
    ViewTrackingStats.trackedCount.addAndGet(trackedViews.size)
    ViewTrackingStats.skippedCount.addAndGet(viewProcessed)
  }

  // Runs the task selected by taskId.
  override fun run() {
    // Ids 0 to 9 each map to one job. Every other id, negative ones included, falls to the last
    // branch, which invokes the channel method named by secondArg with the map in thirdArg and no
    // result callback.
    when (taskId) {
      0 -> runChannelTask()
      1 -> runScrollTask()
      2 -> runLauncherTask()
      3 -> {
        // The callable runs on the calling thread, and any Exception it throws becomes a null
        // reply. The reply and the callback from thirdArg are then posted to the Handler in
        // firstArg inside a TaskRunnable.
        val reply =
          try {
            (secondArg as ResultCallable<*>).call()
          } catch (e: Exception) {
            null
          }
        val callback = thirdArg as ReplyCallback<Any?>
        (firstArg as Handler)
          .post(
            TaskRunnable(
              13,
              callback,
              reply,
            ),
          )
      }
      4 -> runCloudMessageTask()
      5 -> runFrameCallbackTask()
      6 -> {
        // This blocks until the future completes. An interruption or an execution failure is
        // reported as true, and the resulting flag goes to onExecuted together with the work id
        // from thirdArg.
        val executed =
          try {
            (firstArg as ResultFuture<*>).get() as Boolean
          } catch (ignored: InterruptedException) {
            true
          } catch (ignored: ExecutionException) {
            true
          }
        (secondArg as ExecutionCallback).onExecuted(
          thirdArg as WorkKey,
          executed,
        )
      }
      7 -> runProxyUpdateTask()
      8 -> runViewFilterTask()
      // Asks the launcher's processor to start the work for the token in thirdArg. The runtime
      // extras in firstArg may be null.
      9 ->
        (secondArg as WorkLauncher).processor.startWork(
          thirdArg as StartToken,
          firstArg as WorkerParameters.RuntimeExtras?,
        )
      else ->
        ((firstArg as w_2).e as ChannelSender)
          .invokeMethod(
            secondArg as String,
            thirdArg as HashMap<*, *>,
            null,
          )
    }
  }
}
