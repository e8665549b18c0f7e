/*
 * Unbound Android service that turns each start command into a Message holding the start id and a
 * bundle that carries the action, then runs serviceCommandCoroutine for it on the IO dispatcher.
 * The action comes from the "arg_which_service" extra, or from the intent action when that extra
 * is blank or absent; with neither, the command is dropped. All coroutines share one
 * SupervisorJob, and onDestroy cancels it.
 */
package com.uxcam.service

import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import app.session.FileRegistry
import app.session.HashUtils
import app.session.serviceCommandCoroutine
import app.session.SessionOrchestratorHolder
import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.os.Message
import kotlin.coroutines.CoroutineContext

class UploadService : Service(), CoroutineScope {
    @JvmField
    val scope = SupervisorJob()
    /**
     * With a SupervisorJob as parent, one failing command does not cancel the other commands
     * running in this scope.
     */
    override val coroutineContext: CoroutineContext
        get() = scope + Dispatchers.IO

    @JvmField
    val taskQueue = SessionOrchestratorHolder()

    override fun onBind(intent: Intent): IBinder? = null

    override fun onDestroy() {
        scope.cancel(null)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val action = (intent?.getStringExtra("arg_which_service")?.takeIf { it.isNotBlank() }
            ?: intent?.action)
            ?.takeIf { it.isNotBlank() }
            ?: return START_NOT_STICKY
        // The extras, or a fresh bundle without them, carry the resolved action under
        // "arg_which_service" so the command coroutine finds it where an extra would have been.
        val bundle =
            (intent?.extras ?: Bundle()).apply { putString("arg_which_service", action) }

        val message = Message()
        message.arg1 = startId
        message.data = bundle
        launch { serviceCommandCoroutine(this@UploadService, message) }
        // With START_NOT_STICKY, the system does not recreate the service to redeliver this
        // command if the process is killed.
        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        stopSelf()
    }

    companion object {
        @JvmField
        val DEFAULT_VALUE = 0

        init {
            val sink = FileRegistry.DEFAULT_LAZY_SINK
            HashUtils.registry()
            UploadService::class.java.simpleName
            val registry = HashUtils.registry()
        }
    }
}
