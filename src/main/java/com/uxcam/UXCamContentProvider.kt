package com.uxcam

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import app.lifecycle.LifecycleCallbacks
import app.lifecycle.OrientationCallbacks
import app.session.AppComponent
import app.session.AppContextHolder
import app.session.CacheManager
import app.session.DispatchTask
import com.uxcam.screenaction.log.Verbose

/**
 * The SDK's auto-init: created with the host process, it keeps the application context and
 * registers the lifecycle callbacks that bring up the core module on the first activity. It
 * serves no data.
 */
class UXCamContentProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        val application = context?.applicationContext as? Application ?: return false
        AppContextHolder.setAppContext(application)
        application.registerActivityLifecycleCallbacks(LifecycleCallbacks(this))
        application.registerComponentCallbacks(OrientationCallbacks(this))
        return true
    }

    /**
     * Runs once per process, from the first activity created: builds the shared component,
     * registers the app and activity lifecycle tracking and starts the crash-recovery pass. A
     * failure leaves it to the next activity.
     */
    fun initializeCoreModuleOnFirstActivity() {
        if (coreModuleInitialized) return
        synchronized(UXCamContentProvider::class.java) {
            if (coreModuleInitialized) return
            try {
                AppComponent.getInstance().getGestureRecognizer().registerLifecycleCallbacks()
                // The SDK's start recovers what an earlier run left: its upload states and a video it
                // did not finish (a raw H.264 file is remuxed), off the main thread.
                CacheManager.getInstance().let { it.scheduler.execute(DispatchTask(it, 2)) }
                coreModuleInitialized = true
            } catch (e: Exception) {
                Verbose.logWarning("Core module initialization failed: ${e.message}", Verbose.LogTag.DEFAULT)
            }
        }
    }

    override fun query(
        uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?
    ): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    companion object {
        @Volatile
        var coreModuleInitialized = false

        @Volatile
        var deferredStartupComplete = false
    }
}
