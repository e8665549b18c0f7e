/*
 * Drives the upload lifecycle of one recorded session against the ComponentHolder repository.
 * processSession branches on the mode fixed at construction. Mode 0 tears down a cancelled session
 * that is disabled or failed. Any other mode refreshes the session's upload manifest and, when the
 * session is ready, enqueues it with the legacy or the work scheduler, falling back between them.
 * cleanupFolder, deleteSessionFiles and deleteIfEmpty remove on-disk files, keeping the debug log
 * while debug logging is on. scheduleUpload decrements the offline session count for sessions
 * without text before files go.
 */
package app.session

import app.context.AppContext
import app.context.UploadQueueLog
import app.core.ComponentHolder
import app.core.LegacyScheduler
import app.delegate.DelegatingHandler
import app.session.Endpoints
import app.lifecycle.VideoLogMessage
import app.pinput.TaggedHandler
import app.session.AppContextHolder
import com.uxcam.screenaction.log.Verbose
import java.io.File

class SessionUploadHandler(
    val sessionRepository: ComponentHolder,
    unused: Any?,
    val mode: Int
) {
    fun processSession(session: RecordingSession?) {
        when (mode) {
            // Mode 0 needs a non-null session; the !! below throws a NullPointerException for
            // null.
            0 -> {
                val repository = sessionRepository
                val cancelledSessionId = session!!.cancelled
                val failedRecording = !session.enabled || session.failed
                // Teardown needs cancelled set plus either enabled false or failed true. Example:
                // a cancelled, enabled, not failed session is left in place.
                if (cancelledSessionId && failedRecording) {
                    val current = session.id
                    // Removing from the repository map first means a repeat call for the same id
                    // finds nothing, so it only logs code 14 and deletes nothing twice.
                    val removedSession = repository.sessions.remove(current)
                    if (removedSession == null) {
                        Verbose.debugD(UploadQueueLog(current, 14), Verbose.LogTag.SESSION_UPLOAD)
                    } else {
                        repository.setSessionPriority(6, current)
                        ComponentHolder.deleteFilesIn(session.sourceFile)
                        deleteSessionFiles(session)
                        repository.deleteSession(current)
                        Verbose.debugI(SessionUploadedLog(current, session), Verbose.LogTag.SESSION_UPLOAD)
                    }
                }
            }
            
            else -> {
                // A null session is ignored in every mode other than 0.
                if (session != null) {
                    ComponentHolder.readSessionFile(session)
                    val current = session.id
                    val text = session.text
                    // readSessionFile has already run. With null or empty text nothing below
                    // happens, not even the manifest save.
                    if (!text.isNullOrEmpty()) {
                        if (session.enabled && !session.finalized) {
                            // Elapsed ms since start. Example: a session begun 61 minutes ago
                            // gives 3,660,000, above 3,600,000, so its manifest gets
                            // pairTimeoutReached and a fresh lastUpdated. If manifestFile or
                            // readManifest returns null this step is skipped.
                            val currentTime = System.currentTimeMillis() - session.startTime
                            if (currentTime > 3_600_000L) {
                                val pairingFile = UploadManifestStore.manifestFile(current)
                                if (pairingFile != null) {
                                    val pairing = UploadManifestStore.readManifest(pairingFile)
                                    if (pairing != null) {
                                        pairing.pairTimeoutReached = true
                                        pairing.lastUpdated = System.currentTimeMillis()
                                        UploadManifestStore.writeManifestFile(pairingFile, pairing)
                                    }
                                }
                            }
                        }
                        val endTime = System.currentTimeMillis()
                        val endScheduledUpload = session.lastAttemptAt
                        // While the scheduled time held in lastAttemptAt is still in the future, only
                        // the manifest is saved and no enqueue happens. A value of 0 means no
                        // wait.
                        if (endScheduledUpload != 0L && endTime < endScheduledUpload) {
                            // The manifest is saved from the repository copy found by id, not from
                            // the session passed in; if no copy is found, nothing is saved.
                            val waitingSession = sessionRepository.findSession(current)
                            if (waitingSession != null) {
                                UploadManifestStore.saveSessionManifest(waitingSession)
                            }
                        } else {
                            // Enqueue needs paused, then finalized or disabled, then hasText, then
                            // a version other than 4, 5 or 6. Example: version 3 proceeds, while
                            // version 5 only reaches the manifest save below.
                            if (session.paused) {
                                if (session.finalized || !session.enabled) {
                                    if (session.hasText()) {
                                        val status = session.version
                                        if (status != 4 && status != 5 && status != 6) {
                                            val activity = session.id
                                            // Priority 3 is written before any scheduler is tried,
                                            // so a null context or an unmatched result leaves the
                                            // session at 3.
                                            sessionRepository.setSessionPriority(3, activity)
                                            val item = AppContextHolder.context()
                                            if (item != null) {
                                                val scheduler = SessionEvent2.legacyScheduler
                                                val result: RecordingHelper
                                                // An existing legacy scheduler always wins over the
                                                // work scheduler.
                                                if (scheduler != null) {
                                                    result = scheduler.enqueue(item, activity)
                                                } else {
                                                    val fallbackScheduler = SessionEvent2.workScheduler
                                                    if (fallbackScheduler != null) {
                                                        val attempt = fallbackScheduler.enqueueUpload(activity)
                                                        // Any result that is not a DefaultDecoder counts as
                                                        // failure and switches the shared SessionEvent2
                                                        // state to legacy, so later calls take the legacy
                                                        // branch too.
                                                        if (attempt !is DefaultDecoder) {
                                                            // WorkManager failed: drop it and fall back to the legacy scheduler
                                                            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                                                                try {
                                                                    val failure = attempt as? FailureResult
                                                                    val message = failure?.exception?.message ?: "unknown"
                                                                    Verbose.logInternal("[SCHEDULER] WorkManager enqueue failed, switching to legacy: $message", Verbose.LogLevel.WARNING, Verbose.LogTag.DEFAULT)
                                                                } catch (e: Exception) {
                                                                    e.printStackTrace()
                                                                }
                                                            }
                                                            SessionEvent2.useWorkManager = false
                                                            SessionEvent2.workScheduler = null
                                                            SessionEvent2.legacyScheduler = LegacyScheduler(item)
                                                            val legacyScheduler = SessionEvent2.legacyScheduler
                                                            if (legacyScheduler != null) {
                                                                result = legacyScheduler.enqueue(item, activity)
                                                            } else {
                                                                result = FailureResult(IllegalStateException("WorkManager scheduling failed and no legacy delegate available"))
                                                            }
                                                        } else {
                                                            result = attempt
                                                        }
                                                    } else {
                                                        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                                                            try {
                                                                Verbose.logInternal("[SCHEDULER] Not initialized, attempting initialization", Verbose.LogLevel.WARNING, Verbose.LogTag.DEFAULT)
                                                            } catch (e: Exception) {
                                                                e.printStackTrace()
                                                            }
                                                        }
                                                        // With neither scheduler set, initialize runs, then
                                                        // the legacy scheduler is tried first and the work
                                                        // scheduler second. If both stay null, the result is
                                                        // a FailureResult.
                                                        SessionEvent2.initialize(item)
                                                        val legacyScheduler = SessionEvent2.legacyScheduler
                                                        if (legacyScheduler != null) {
                                                            result = legacyScheduler.enqueue(item, activity)
                                                        } else {
                                                            val workScheduler = SessionEvent2.workScheduler
                                                            if (workScheduler != null) {
                                                                result = workScheduler.enqueueUpload(activity)
                                                            } else {
                                                                result = FailureResult(IllegalStateException("Upload scheduler not properly initialized"))
                                                            }
                                                        }
                                                    }
                                                }

                                                // Success moves the session to priority 4. A
                                                // FailureResult keeps 3 and logs a warning, and any
                                                // other result type keeps 3 without a log.
                                                if (result is DefaultDecoder) {
                                                    sessionRepository.setSessionPriority(4, activity)
                                                } else if (result is FailureResult) {
                                                    sessionRepository.setSessionPriority(3, activity)
                                                    Verbose.debugW(TaggedHandler(19, activity, result), Verbose.LogTag.SESSION_UPLOAD)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Reached whether or not an enqueue was attempted, so every
                            // non-deferred pass with text saves the manifest.
                            val waitingSession = sessionRepository.findSession(current)
                            if (waitingSession != null) {
                                UploadManifestStore.saveSessionManifest(waitingSession)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Deletes a session folder and its repository record unless the folder still holds data or
     * upload files, or a debug log that debug logging keeps. A missing folder is left alone.
     */
    fun cleanupFolder(folder: File, sessionId: String) {
        if (folder.exists()) {
            val files = folder.listFiles()
            val repository = sessionRepository
            if (files != null && files.isNotEmpty()) {
                val isDebugLoggingEnabled = LogStorage.debugEnabled()
                for (file in files) {
                    // With debug logging on, finding the debug log ends the method at once and
                    // keeps everything. With it off, the log is deleted and the scan continues.
                    if ("UXCamDebugLog.log" == file.name) {
                        if (isDebugLoggingEnabled) {
                            return
                        }
                        file.delete()
                    }
                }
                // files is the listing taken before that delete, so the removed log is still seen
                // here, but its name matches neither test.
                for (file in files) {
                    val name = file.name
                    // One file starting with data or one upload artifact keeps the folder and
                    // record. Example: a folder holding only the debug log, with debugging off,
                    // loses the log, then the folder and the record.
                    if (name.startsWith("data") || Endpoints.isUploadArtifact(name)) {
                        return
                    }
                }
                AppContextHolder.removeFile(folder)
                repository.deleteSession(sessionId)
                Verbose.debugD(UploadQueueLog(sessionId, 17), Verbose.LogTag.SESSION_UPLOAD)
            } else {
                // An empty folder, or one for which listFiles returns null, still gets the offline
                // count step before the folder and record are removed.
                scheduleUpload(repository.findSession(sessionId), "[EMPTY-FOLDER]")
                AppContextHolder.removeFile(folder)
                repository.deleteSession(sessionId)
                Verbose.debugD(UploadQueueLog(sessionId, 18), Verbose.LogTag.SESSION_UPLOAD)
            }
        } else {
            return
        }
    }

    fun deleteSessionFiles(session: RecordingSession) {
        // Runs first on every call, before any file is touched.
        scheduleUpload(session, "[SESSION-CLEANUP]")
        val sourceFile = session.sourceFile
        if (sourceFile != null && sourceFile.exists()) {
            val supportDebugging = File(sourceFile, "UXCamDebugLog.log")
            // Only when the log exists and debug logging is on does the folder survive, emptied of
            // every other child; otherwise the whole folder is removed.
            if (supportDebugging.exists() && LogStorage.debugEnabled()) {
                // Keep the debug log, remove everything else
                val files = sourceFile.listFiles()
                if (files != null) {
                    var index = 0
                    while (index < files.size) {
                        val child = files[index]
                        if (child != supportDebugging) {
                            AppContextHolder.removeFile(child)
                        }
                        index++
                    }
                }
                Verbose.debugD(VideoLogMessage(sourceFile, 3), Verbose.LogTag.SESSION_UPLOAD)
            } else {
                AppContextHolder.removeFile(sourceFile)
                Verbose.debugD(VideoLogMessage(sourceFile, 4), Verbose.LogTag.SESSION_UPLOAD)
            }
        } else {
            // Without a source folder, the main and backup files are deleted one by one. Each is
            // logged only if delete returned true.
            val file = session.file
            if (file != null && file.exists() && file.delete()) {
                Verbose.debugD(VideoLogMessage(file, 5), Verbose.LogTag.SESSION_UPLOAD)
            }
            val backupFile = session.backupFile
            if (backupFile != null && backupFile.exists() && backupFile.delete()) {
                Verbose.debugD(VideoLogMessage(backupFile, 5), Verbose.LogTag.SESSION_UPLOAD)
                return
            } else {
                return
            }
        }
    }

    /**
     * Returns true when the session has no main file, no backup and no kept debug log, deleting
     * its files and record unless it is the current session. Returns false at once when both files
     * exist.
     */
    fun deleteIfEmpty(session: RecordingSession): Boolean {
        val file = session.file
        val sessionId = session.id
        var hasFile = file != null && file.exists()
        var hasBackupFile = session.backupFile?.exists() ?: false
        var hasDebugLog = LogStorage.debugEnabled()
        if (!hasFile || !hasBackupFile) {
            val folder = session.sourceFile
            var sessionFolderName = false
            // The folder scan can supply either file: names starting with data count as the main
            // file, and upload artifacts count as the backup.
            val files = if (folder != null && folder.exists()) folder.listFiles() else null
            if (files != null) {
                var index = 0
                while (index < files.size) {
                    val name = files[index].name
                    if (!hasFile && name.startsWith("data") && files[index].exists()) {
                        hasFile = true
                    }
                    if (!hasBackupFile && Endpoints.isUploadArtifact(name) && files[index].exists()) {
                        hasBackupFile = true
                    }
                    // The debug log only counts while debug logging is on, so with it off a folder
                    // holding just that log is treated as empty.
                    if (!sessionFolderName && hasDebugLog && "UXCamDebugLog.log" == name) {
                        sessionFolderName = true
                    }
                    if (hasFile && hasBackupFile && sessionFolderName) {
                        break
                    }
                    index++
                }
            }
            if (!hasFile && !hasBackupFile && !sessionFolderName) {
                // The current session is never deleted here, yet true is still returned. Example:
                // no files and an id equal to currentSessionId gives true with nothing removed.
                if (!HashUtils.areEqual(sessionId, HashUtils.currentSessionId())) {
                    deleteSessionFiles(session)
                    sessionRepository.deleteSession(sessionId)
                }
                return true
            }
        }
        return false
    }

    companion object {
        /**
         * Only a non-null session without text decrements the offline session count; a null
         * session or one with text does nothing. A missing context logs code 15, and a throwing
         * handler logs code 16, under the given phase.
         */
        fun scheduleUpload(session: RecordingSession?, phase: String) {
            if (session != null && !session.hasText()) {
                val context = AppContextHolder.context()
                if (context != null) {
                    try {
                        DelegatingHandler(AppContext(context)).decrementOfflineSessionCount()
                        return
                    } catch (exception: Exception) {
                        Verbose.debugW(UploadQueueLog(phase, 16), Verbose.LogTag.SESSION_UPLOAD)
                    }
                } else {
                    Verbose.debugW(UploadQueueLog(phase, 15), Verbose.LogTag.SESSION_UPLOAD)
                }
            } else {
                return
            }
        }
    }
}
