/*
 * Turns a finished credential lookup into a reply on a channel, and can also chain a follow-up
 * task onto a finished task. The two untyped fields change meaning with the method that runs.
 * onComplete reads them as the ChannelResult and the DeviceEnvironment. It replies with the
 * credential map, or starts a resolution that leaves the reply open, or replies null. then reads
 * them as a Context and an Intent, and passes autoResolve on to j.a.
 */
package app.pinput

import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.util.Log
import com.google.android.gms.common.api.ResolvableApiException as ResolvableException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.i_2
import com.google.firebase.messaging.j
import execution.InlineExecutor
import flutter.channel.ChannelResult
import com.google.android.gms.auth.api.credentials.CredentialRequestResponse as ResponseHolder
import com.google.android.gms.common.util.PlatformVersion as VersionCheck
import com.google.android.gms.tasks.Continuation as TaskContinuation

class CredentialResultListener(
    val payload: Any?,
    val extra: Any?,
    val autoResolve: Boolean,
) : OnCompleteListener<Any?>, TaskContinuation<Any?, Any?> {

    override fun onComplete(task: Task<Any?>) {
        val result = payload as ChannelResult
        val self = extra as DeviceEnvironment

        // Both the task result and its credential must be non-null. A successful task that has no
        // credential goes on to the resolution check and then to success(null).
        if (task.isSuccessful && task.result != null &&
            (task.result as ResponseHolder).credential != null
        ) {
            val response = task.result!!
            val credential = (response as ResponseHolder).credential
            if (credential != null) {
                result.success(DeviceEnvironment.credentialToMap(credential))
                return
            }
        }

        val exception = task.exception
        if (exception is ResolvableException && exception.statusCode == 6) {
            val activity = self.activity
            // A resolution is attempted only when an activity is attached and autoResolve is true.
            // Otherwise the code falls through to the null reply.
            if (activity != null && autoResolve) {
                try {
                    // pendingResult is set before the resolution starts. The return then leaves
                    // the reply open instead of sending success(null).
                    self.pendingResult = result
                    exception.startResolutionForResult(activity, 11103)
                    return
                } catch (exception2: IntentSender.SendIntentException) {
                    Log.e("Pinput/SmartAuth", "Failed to send resolution.", exception2)
                }
            }
        }

        // This runs on failure, on a missing credential, when no resolution applies or is allowed,
        // and when sending the resolution intent throws.
        result.success(null)
    }

    override fun then(task: Task<Any?>): Any? {
        val context = payload as Context
        val intent = extra as Intent

        // The task result is cast to Int. Only on API level O or higher with a value of 402 is a
        // new task from j.a continued on an InlineExecutor. Otherwise the same task is returned.
        return if (VersionCheck.isAtLeastO() && (task.result as Int) == 402) {
            j.a(context, intent, autoResolve).continueWith(InlineExecutor(0), i_2(0))
        } else {
            task
        }
    }
}
