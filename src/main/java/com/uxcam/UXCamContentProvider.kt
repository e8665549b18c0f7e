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
     * Runs once per process, from the first activity created: builds the shared component and
     * registers the app and activity lifecycle tracking. A failure leaves it to the next activity.
     */
    fun initializeCoreModuleOnFirstActivity() {
        if (coreModuleInitialized) return
        synchronized(UXCamContentProvider::class.java) {
            if (coreModuleInitialized) return
            try {
                AppComponent.getInstance().getGestureRecognizer().registerLifecycleCallbacks()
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
