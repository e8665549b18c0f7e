// Stands in for the cloud-messaging Messenger IPC client (Firebase): one per context, numbered requests sent to the service.
package app.auth

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import rpc.MessageRequest

open class SessionAuthenticator {
    @JvmField var nextId: Int = 0
    @JvmField val sent = ArrayList<MessageRequest>()

    open fun send(request: MessageRequest): Task<Any?> {
        // The request is only recorded, and the task is done at once with null, while the real
        // client completes it with the service's reply.
        sent.add(request)
        return Tasks.forResult(null)
    }

    companion object {
        private var instance: SessionAuthenticator? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): SessionAuthenticator = instance ?: SessionAuthenticator().also { instance = it }
    }
}
