/*
 * Holds the process-wide upload schedulers in a private object and exposes each slot as a property
 * on SessionEvent2's companion. initialize fills the slots: WorkManager scheduling when it is
 * allowed and present, the legacy scheduler otherwise.
 */
package app.session

import android.content.Context
import app.core.LegacyScheduler

/** The process-wide upload schedulers, read and set through SessionEvent2. */
private object UploadSchedulers {
    @Volatile var legacy: LegacyScheduler? = null
    @Volatile var work: SessionUploadScheduler? = null
    /**
     * Defaults to true, and it only changes what happens if it is set before initialize runs.
     */
    @Volatile var useWorkManager: Boolean = true
}

/** Once set, the legacy scheduler is used instead of WorkManager. */
var SessionEvent2.Companion.legacyScheduler: LegacyScheduler?
    get() = UploadSchedulers.legacy
    set(value) { UploadSchedulers.legacy = value }

var SessionEvent2.Companion.workScheduler: SessionUploadScheduler?
    get() = UploadSchedulers.work
    set(value) { UploadSchedulers.work = value }

var SessionEvent2.Companion.useWorkManager: Boolean
    get() = UploadSchedulers.useWorkManager
    set(value) { UploadSchedulers.useWorkManager = value }

/**
 * Sets up WorkManager scheduling where it is on the class path, allowed and initialised, the legacy
 * one otherwise.
 */
fun SessionEvent2.Companion.initialize(context: Context) {
    workScheduler = if (useWorkManager && RecordingHelper.isWorkManagerAvailable(context)) {
        // If the constructor throws IllegalStateException, no work scheduler is made, and
        // initialize takes the legacy path below.
        try { SessionUploadScheduler(context) } catch (e: IllegalStateException) { null }
    } else null
    if (workScheduler == null) legacyScheduler = LegacyScheduler(context)
}
