/*
 * Recovers sessions left on disk after a crash or restart and hands them to the pruner or the
 * upload queue. recoverCrashedSessions is the main path. It reads a saved video recovery record
 * from shared preferences and lists the repository's manifest summaries. recoverOrphanDirs then
 * adds orphaned session directories to that list. Each session then has leftover video turned into
 * an uploadable file and its repository record synced with its files by refreshArtifacts, and it
 * is deleted, pruned or queued. loadSessions builds session objects from the same sources, adding
 * directories migrated by migrateLegacySessions. The session whose id equals
 * HashUtils.currentSessionId() is skipped throughout, and the cancelled map from getSessionStore
 * marks sessions to delete rather than recover.
 */
package app.session

import android.content.Context
import app.session.ClockHolder
import app.tracking2.SdkConfig
import app.core.ActivityTracker
import app.core.ComponentHolder
import app.delegate.DelegatingHandler
import app.recording.SessionRecorder
import app.recovery.RecoveryResult
import app.session.SessionSummary as SessionState2
import app.session.Endpoints
import app.session.AppContextHolder
import com.uxcam.screenaction.log.Verbose
import com.uxcam.screenaction.log.Verbose.LogTag
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * pruner and uploadQueue share a type but play different roles: pruner deletes empty or cancelled
 * sessions and takes cancelled sessions that are disabled or failed, while uploadQueue receives
 * sessions to upload. manifestReader copies directory metadata into sessions, and verifyTask runs
 * when a recovered session needs re-verification.
 */
class CrashRecoveryManager(
    @JvmField val sessionRepository: ComponentHolder,
    @JvmField val pruner: SessionUploadHandler,
    @JvmField val uploadQueue: SessionUploadHandler,
    @JvmField val manifestReader: DelegatingHandler,
    @JvmField val verifyTask: DispatchTask
) {
    /**
     * Cache for getSessionStore. It stays null until the container lookup succeeds, so callers
     * read it through that method, which retries the lookup on every call while it is null.
     */
    @Volatile @JvmField var sessionStore: SdkConfig? = null

    /**
     * Turns the video named by a saved recovery record into the session's ready file. Each guard
     * logs and returns, leaving the session untouched: an empty id, a missing or zero-length file,
     * or a parent directory whose name differs from the id (path .../abc/video.mp4 with id xyz
     * fails). recoverCrashedSessions clears the record afterwards whether or not this succeeds.
     */
    fun recoverVideoSession(context: Context, vrs: VideoRecoveryState, session: RecordingSession) {
        val sessionId = vrs.sessionId
        if (sessionId.isEmpty()) {
            Verbose.debugE({ "Video recovery state has no session id" }, LogTag.SESSION_UPLOAD)
            return
        }

        // Validate video file exists and is non-empty
        val videoFile = File(vrs.videoPath)
        if (!videoFile.exists() || videoFile.length() == 0L) {
            Verbose.debugW({ "Video file missing or empty for recovery: type=${vrs.videoType}, encodingStarted=${vrs.encodingStarted}, path=${vrs.videoPath}" }, LogTag.SESSION_UPLOAD)
            return
        }

        // Cross-reference: verify video file belongs to this session
        val videoParent = videoFile.parentFile
        // A file with no parent directory skips this check rather than failing it.
        if (videoParent?.name != null && videoParent.name != sessionId) {
            Verbose.debugE({ "Cross-reference MISMATCH in CrashRecoveryManager: stateSession=$sessionId fileDir=${videoParent.name} path=${vrs.videoPath}" }, LogTag.SESSION_UPLOAD)
            return
        }

        // Video type 0 is treated as MP4
        var videoType = vrs.videoType
        if (videoType == 0) {
            videoType = 2
        }

        // Prepare recovery file: remux raw H.264 and encode to ZIP as needed
        val result = resolveRecoveryFile(context, sessionId, vrs, videoFile, videoType)
        if (!result.success) return
        // The cast holds because every successful result from resolveRecoveryFile carries a
        // non-null file.
        val recoveryResult = result.file as File
        val isVideoEncrypted = result.encrypted

        // The encryption flag passed here is the one resolveRecoveryFile has already checked
        // against the file name, not the raw value from the record.
        sessionRepository.markSessionReady(session.id, recoveryResult, isVideoEncrypted)

        // Give the session a source directory if it has none
        if (session.sourceFile == null && videoParent != null) {
            session.setSourceFile(videoParent)
        }
        Verbose.debugI({ "Crash recovery: encoding complete, ready to upload: ${vrs.videoType} -> $recoveryResult" }, LogTag.SESSION_UPLOAD)
    }

    /**
     * Produces the file to upload and whether it is encrypted, in up to three stages. A raw H.264
     * file (type 1) is first remuxed to video.mp4 beside it. If the record says encoding never
     * completed, the video is exported to video.zip. Otherwise the file is returned with its flag
     * checked against its name. A failure at any stage returns success=false with a null file.
     * Example: type 1 with encodingCompleted=false goes raw -> video.mp4 -> video.zip and is
     * returned as encrypted.
     */
    private fun resolveRecoveryFile(
        context: Context, sessionId: String, vrs: VideoRecoveryState,
        initialFile: File, videoType: Int
    ): RecoveryResult {
        var videoFile = initialFile
        // Only type 3 starts as encrypted; type 0 has already been mapped to 2 by the caller.
        var isEncrypted = videoType == 3 // ZIP is encrypted

        if (videoType == 1) { // RAW_H264
            val remuxed = RecordingHelper.remuxToMp4(initialFile, videoFile.parentFile?.let { File(it, "video.mp4") })
            if (remuxed != null && remuxed.exists()) {
                // After a successful remux the raw input is deleted and a new recovery state is
                // saved for the MP4, so the persisted record no longer names the deleted raw file.
                initialFile.delete()
                VideoCrashRecovery.saveRecoveryState(context, sessionId, remuxed, false, 2)
                videoFile = remuxed
                isEncrypted = false
            } else {
                Verbose.debugW({ "Failed to remux H.264 to MP4 for crash recovery: ${vrs.videoPath}" }, LogTag.SESSION_UPLOAD)
                // A failed remux clears the persisted record and abandons recovery for this
                // session; the raw file is left on disk.
                VideoCrashRecovery.clearRecoveryState(context)
                return RecoveryResult(false, null, false)
            }
        }

        if (!vrs.encodingCompleted) {
            // Success is judged only by a non-empty video.zip appearing in the video's directory,
            // not by anything exportVideoArchive returns.
            return try {
                val recording = SessionRecorder(videoFile)
                recording.exportVideoArchive()
                // Once exportVideoArchive returns, the source video and the recorder's second
                // output are deleted even if no ZIP results; an exception skips both deletions.
                AppContextHolder.deleteRecursively(videoFile)
                AppContextHolder.deleteRecursively(recording.second as File?)

                val zipFile = File(videoFile.parentFile, "video.zip")
                if (zipFile.exists() && zipFile.length() != 0L) {
                    Verbose.debugI({ "Crash recovery: encoding complete, generated: $zipFile" }, LogTag.SESSION_UPLOAD)
                    RecoveryResult(true, zipFile, true)
                } else {
                    Verbose.debugW({ "Encrypted video generation failed for crash recovery: $sessionId" }, LogTag.SESSION_UPLOAD)
                    RecoveryResult(false, null, false)
                }
            } catch (e: Exception) {
                Verbose.debugE({ "Exception during crash recovery encoding: ${e.message}" }, LogTag.SESSION_UPLOAD)
                RecoveryResult(false, null, false)
            } catch (e: OutOfMemoryError) {
                Verbose.debugE({ "OOM during crash recovery encoding: ${e.message}" }, LogTag.SESSION_UPLOAD)
                RecoveryResult(false, null, false)
            }
        }

        // Validate isEncrypted against the actual file on disk.
        // This catches state corruption where isEncrypted doesn't match the file extension.
        val actuallyZip = videoFile.name.endsWith(".zip")
        if (isEncrypted != actuallyZip) {
            Verbose.debugE({ "[CRASH-RECOVERY] BUG: isEncrypted=$isEncrypted but file is ${videoFile.name} for session $sessionId. Trusting actual file on disk." }, LogTag.SESSION_UPLOAD)
            // Example: a record of type 2 whose file is video.zip is returned with
            // isEncrypted=true.
            isEncrypted = actuallyZip
        }
        return RecoveryResult(true, videoFile, isEncrypted)
    }

    /**
     * Builds session objects for every stored summary plus orphan and legacy directories, without
     * passing any to the upload queue. Orphan recovery appends to the summary list first, so
     * recovered orphans are built in the same loop. An exception stops the scan and returns
     * whatever was collected so far, possibly nothing.
     */
    fun loadSessions(): ArrayList<RecordingSession> {
        val sessions = ArrayList<RecordingSession>()

        try {
            // Copied into a mutable list because recoverOrphanDirs appends recovered orphans to
            // it.
            val summaries = sessionRepository.listUploadSessions().toMutableList()

            // Recover orphaned session dirs
            recoverOrphanDirs(summaries)

            for (summary in summaries) {
                if (HashUtils.areEqual(summary.localSessionId, HashUtils.currentSessionId())) continue
                val session = sessionRepository.createSessionFrom(summary)
                if (session != null) {
                    refreshArtifacts(session)
                    sessions.add(session)
                }
            }

            // Migrate legacy .usid sessions that don't have upload_manifest.json yet
            sessions.addAll(migrateLegacySessions())

            Verbose.debugD({ "Loaded ${sessions.size} sessions from individual manifest files" }, LogTag.SESSION_UPLOAD)
        } catch (e: Exception) {
            Verbose.debugE({ "Failed to load sessions: ${e.message}" }, LogTag.SESSION_UPLOAD)
        }

        return sessions
    }

    /**
     * Brings the repository record of a session in line with the files in its directory. Elements
     * 0, 1 and 2 of Endpoints.resolveArtifacts are read as video, raw video and encrypted file.
     * The encrypted file wins as data file when both exist, and its presence alone sets the
     * encryption flag. The conditions read the session passed in, while changes go to the record
     * fetched from the repository and saved through manifestStore. Returns with no change when no
     * directory is found.
     */
    fun refreshArtifacts(session: RecordingSession) {
        val repo = sessionRepository
        val manifest = repo.manifestStore
        val sessionDir = findSessionDir(session) ?: return
        val artifacts = Endpoints.resolveArtifacts(sessionDir)
        val videoFile = artifacts[0]
        val rawVideoFile = artifacts[1]
        val encryptedFile = artifacts[2]
        val dataFile = encryptedFile ?: rawVideoFile
        val isEncrypted = encryptedFile != null
        val localSessionId = session.id

        // A data file exists but no video, on disk or held, while the session is still marked
        // video-enabled, unregistered and unfinalized. Its manifest is rewritten with the video
        // disabled and size 0, so its data is queued without waiting for a video.
        if (videoFile != null && videoFile!!.length() > 0 && dataFile == null && session.enabled && !session.paused && !session.finalized && !Endpoints.isUsable(session.backupFile)) {
            val repairedSession = repo.findSession(localSessionId)
            if (repairedSession != null) {
                repairedSession.enabled = false
                repairedSession.sizeBytes = 0L
                manifest.save(repairedSession)
            }
        }

        // A zero-length video counts as absent for the next step.
        val fileExists = videoFile != null && videoFile!!.length() > 0

        // A non-empty data file the session does not hold yet becomes its data (ready, as
        // CacheManager.registerFile marks it). Video stays enabled if a video file exists or it was.
        if (fileExists && !Endpoints.isUsable(session.file)) {
            val shouldEnableData = dataFile != null || session.enabled
            // Unlike findSession above, getOrCreateSession makes a record if none exists, so this
            // step also covers sessions the repository did not know.
            val repairedSession = repo.getOrCreateSession(localSessionId)
            repairedSession.paused = true
            repairedSession.file = videoFile!!
            if (videoFile!!.parentFile != null) repairedSession.sourceFile = videoFile!!.parentFile
            repairedSession.enabled = shouldEnableData
            repairedSession.sizeBytes = 0L
            ComponentHolder.readSessionFile(repairedSession)
            manifest.save(repairedSession)
        }

        // This step registers the data file as ready unless the session already holds a usable
        // backup file. When both raw and encrypted files exist, the encrypted one is registered
        // with isEncrypted=true.
        if (dataFile != null && dataFile!!.length() > 0 && !Endpoints.isUsable(session.backupFile)) {
            repo.markSessionReady(localSessionId, dataFile!!, isEncrypted)
        }
    }

    /**
     * Returns the session's own directory if it still exists, otherwise sessionsDir/<id>. In the
     * fallback case, if the repository knows the session, it repoints the record at that
     * directory, runs ComponentHolder.deleteFilesIn on it and saves the manifest, so the lookup
     * has side effects. Returns null when neither exists or the sessions root is unavailable.
     */
    fun findSessionDir(session: RecordingSession): File? {
        val sessionDir = session.sourceFile
        val localSessionId = session.id
        if (sessionDir != null && sessionDir.exists()) return sessionDir

        val sessionsDir = Endpoints.getSessionsDir(true)
        if (sessionsDir != null) {
            val dir = File(sessionsDir, localSessionId)
            if (dir.exists()) {
                sessionRepository.findSession(localSessionId)?.let {
                    it.setSourceFile(dir)
                    ComponentHolder.deleteFilesIn(dir)
                    sessionRepository.manifestStore.save(it)
                }
                // The directory is returned even when the repository has no record for the id.
                return dir
            }
        }
        return null
    }

    /**
     * Adopts session directories that have no upload_manifest.json but whose directory metadata
     * names a backend id. An unknown session is registered as finished, using the directory's
     * last-modified time. Each session then gets its metadata copied in by moveFile and is synced
     * by refreshArtifacts. Sessions the pruner reports as empty are left out of the result. An
     * error stops the scan and returns the sessions migrated so far.
     */
    fun migrateLegacySessions(): ArrayList<RecordingSession> {
        val manifest = manifestReader
        val repo = sessionRepository
        val sessions = ArrayList<RecordingSession>()
        try {
            val sessionsDir = File(Endpoints.getSessionsDir(true))
            if (!sessionsDir.exists()) return sessions

            val dirs = sessionsDir.listFiles() ?: return sessions
            if (dirs.isEmpty()) return sessions

            for (dir in dirs) {
                if (!dir.isDirectory) continue

                val usFile = File(dir, "upload_manifest.json")
                // A directory with a manifest is already covered by the summary path, so it is not
                // migrated twice.
                if (usFile.exists()) continue

                val sessionInfo = DelegatingHandler.fromFile(dir)
                // A directory without a backend id is left untouched, neither migrated nor
                // deleted.
                if (sessionInfo.backendId.isNullOrEmpty()) continue

                val localId = sessionInfo.localId
                var session = repo.findSession(localId)
                if (session == null) {
                    repo.registerFinishedSession(localId, dir, dir.lastModified())
                    session = repo.findSession(localId)
                }

                if (session != null) {
                    val sessionIdForLog = session.id
                    manifest.moveFile(sessionInfo, session)
                    refreshArtifacts(session)

                    // A true result is logged as a prune, and such a session is not returned.
                    if (pruner.deleteIfEmpty(session)) {
                        Verbose.debugD({ "[LEGACY] Pruned legacy .usid session with no uploadable artifacts: local=$sessionIdForLog" }, LogTag.SESSION_UPLOAD)
                    } else {
                        sessions.add(session)
                        Verbose.debugD({ "[LEGACY] Migrated .usid session: local=$sessionIdForLog backend=${sessionInfo.backendId}" }, LogTag.SESSION_UPLOAD)
                    }
                }
            }
            if (sessions.isNotEmpty()) {
                Verbose.debugI({ "[LEGACY] Migrated ${sessions.size} legacy .usid sessions to upload_manifest.json" }, LogTag.SESSION_UPLOAD)
            }
        } catch (e: Exception) {
            Verbose.debugE({ "Failed to migrate legacy sessions: ${e.message}" }, LogTag.SESSION_UPLOAD)
        }
        return sessions
    }

    /**
     * Finds session directories with no manifest summary and appends new summaries for them to
     * manifestSummaries, so callers that iterate the list afterwards process them too. Directories
     * marked .preserved or named after the current session are skipped. Empty directories, or ones
     * without recognised files, go to pruner.cleanupFolder. Ones whose metadata id is in the
     * cancelled map are deleted. The id set grows as orphans are added, so two directories
     * reporting the same local id yield one summary.
     */
    fun recoverOrphanDirs(manifestSummaries: MutableList<SessionState2>) {
        val manifest = manifestReader
        try {
            val manifestLocalIds = HashSet<String?>()
            for (s in manifestSummaries) {
                s.localSessionId?.let { manifestLocalIds.add(it) }
            }

            val sessionsDir = File(Endpoints.getSessionsDir(true))
            if (!sessionsDir.exists()) return
            val dirs = sessionsDir.listFiles(DirectoryFilter(1))
            if (dirs.isNullOrEmpty()) return

            val sdkKey = HashUtils.currentSessionId()

            for (dir in dirs) {
                if (File(dir, ".preserved").exists()) continue

                val dirName = dir.name
                if (HashUtils.areEqual(dirName, sdkKey)) continue

                val files = dir.listFiles()
                // A null listing, which File.listFiles returns on an I/O error, is treated like an
                // empty directory and the folder is cleaned up.
                if (files.isNullOrEmpty()) {
                    pruner.cleanupFolder(dir, dirName)
                    continue
                }

                // Look for video data, upload artifacts or, in debug mode, the debug log
                var hasData = false
                // The debug log counts as data only while debug logging is on, so the same
                // directory can be cleaned up in one run and kept in another.
                val isDebug = LogStorage.debugEnabled()
                for (file in files) {
                    val name = file.name
                    if (name.startsWith("data") ||
                        Endpoints.isUploadArtifact(name) ||
                        (isDebug && "UXCamDebugLog.log" == name)) {
                        hasData = true
                        break
                    }
                }
                if (!hasData) {
                    pruner.cleanupFolder(dir, dirName)
                    continue
                }

                // The local id from the directory's metadata, not the directory name, is matched
                // against the manifests, the current session and the cancelled map.
                val sessionInfo = DelegatingHandler.fromFile(dir)
                val localId = sessionInfo.localId

                if (manifestLocalIds.contains(localId)) continue

                if (HashUtils.areEqual(localId, sdkKey)) continue

                // Sessions listed in the store are deleted instead of recovered
                val store = getSessionStore()
                if (store != null && store.loadCancelledSessions().containsKey(localId)) {
                    Verbose.debugD({ "[CRASH-RECOVERY] Skipping orphan $localId - marked for deletion by cleanup(), will be promoted to pending" }, LogTag.SESSION_UPLOAD)
                    // Files go first, then the repository record, then the map entry. The map is
                    // reloaded before the removal and saved only if the id was present.
                    AppContextHolder.deleteRecursively(dir)
                    sessionRepository.deleteSession(localId)
                    // Also remove the entry from the store
                    val map = store.loadCancelledSessions()
                    if (map.remove(localId) != null) {
                        store.saveCancelledSessions(map)
                    }
                    continue
                }

                // Register the orphan if it is not known yet
                if (sessionRepository.findSession(localId) == null) {
                    sessionRepository.registerFinishedSession(localId, dir, dir.lastModified())
                }
                val session = sessionRepository.findSession(localId)
                // Registration is checked by looking the id up again. A session that is still
                // missing is logged and skipped, and its directory is left on disk.
                if (session == null) {
                    Verbose.debugW({ "[CRASH-RECOVERY] Could not register orphan session: $localId" }, LogTag.SESSION_UPLOAD)
                    continue
                }

                manifest.moveFile(sessionInfo, session)
                ComponentHolder.readSessionFile(session)

                val summary = SessionState2.fromRecording(session)
                // Appending to the caller's list is why callers pass a mutable copy of the
                // summaries.
                manifestSummaries.add(summary)
                manifestLocalIds.add(localId)
                Verbose.debugD({ "[CRASH-RECOVERY] Recovered orphan session dir: $localId" }, LogTag.SESSION_UPLOAD)
            }
        } catch (e: Exception) {
            Verbose.debugE({ "Failed to recover orphan session dirs: ${e.message}" }, LogTag.SESSION_UPLOAD)
        }
    }

    /**
     * Runs the full recovery pass. A saved video record is used only if it has a path and does not
     * belong to the active analytics session. It is applied to at most one matching session in the
     * loop, otherwise to recoverUnmatchedState afterwards, and is then cleared. Each summarised
     * session gets leftover MP4 exported to video.zip and its artifacts refreshed, then is deleted
     * if cancelled, pruned if empty, or queued. Finally every other cached session, except the
     * current one and those already queued, is passed to uploadQueue.
     */
    fun recoverCrashedSessions() {
        val context = AppContextHolder.ctx()
        var videoRecoveryState: VideoRecoveryState? = null
        if (context != null) {
            videoRecoveryState = loadVideoRecoveryState(context)
        }

        // A record without a video path is discarded here and, being nulled, is not cleared from
        // preferences below either.
        if (videoRecoveryState != null && !videoRecoveryState.videoPath.isNullOrEmpty()) {
            val analyticsSession = AnalyticsSession.instance
            val activeSessionId = if (analyticsSession != null) analyticsSession.stateStore.value.id else null
            // The active session's record stays in preferences, because nulling it here also skips
            // the clear below.
            if (activeSessionId != null && activeSessionId == videoRecoveryState.sessionId) {
                Verbose.debugD({ "Keeping video recovery state for active session: $activeSessionId" }, LogTag.SESSION_UPLOAD)
                videoRecoveryState = null
            } else {
                Verbose.debugI({ "Detected video recovery state (type=${videoRecoveryState.videoType}, encodingStarted=${videoRecoveryState.encodingStarted}, path=${videoRecoveryState.videoPath})" }, LogTag.SESSION_UPLOAD)
            }
        } else {
            videoRecoveryState = null
        }

        val sdkKey = HashUtils.currentSessionId()

        // Individual manifest loading (dir name = local session ID)
        val summaries = sessionRepository.listUploadSessions().toMutableList()
        recoverOrphanDirs(summaries)

        var videoRecoveryApplied = false
        // Ids handed to uploadQueue in the loop, so the final pass does not queue them a second
        // time.
        val sessionsToVerify = HashSet<String>()

        for (summary in summaries) {
            val session = sessionRepository.createSessionFrom(summary) ?: continue
            val localSessionId = session.id
            if (HashUtils.areEqual(localSessionId, sdkKey)) continue

            // The flag limits the record to one session and also stops recoverUnmatchedState from
            // running for it.
            if (!videoRecoveryApplied && context != null && videoRecoveryState != null && videoRecoveryState.sessionId == session.id) {
                recoverVideoSession(context, videoRecoveryState, session)
                videoRecoveryApplied = true
            }

            // Encode a leftover MP4 into a ZIP when no data file exists
            val sessionDir = findSessionDir(session)
            if (sessionDir != null) {
                val recoveryArtifacts = Endpoints.resolveArtifacts(sessionDir)
                val videoFile = recoveryArtifacts[1]
                val zipFile = recoveryArtifacts[2]
                // A zero-length ZIP counts as missing, so the archive is exported again from the
                // MP4 when one exists.
                val isDataMissing = zipFile == null || !zipFile.exists() || zipFile.length() <= 0

                if (isDataMissing && videoFile != null && videoFile.exists() && videoFile.length() > 0) {
                    val fileName = videoFile.name
                    // The extension check ignores case; any other file is left for
                    // refreshArtifacts.
                    if (!fileName.lowercase().endsWith(".mp4")) {
                        Verbose.debugD({ "Skipping non-MP4 video file for direct ZIP generation: $fileName" }, LogTag.SESSION_UPLOAD)
                    } else {
                        var generatedZip: File? = null
                        if (videoFile.exists() && videoFile.length() != 0L) {
                            try {
                                val recording = SessionRecorder(videoFile)
                                recording.exportVideoArchive()
                                AppContextHolder.deleteRecursively(videoFile)
                                AppContextHolder.deleteRecursively(recording.second as File?)

                                val attemptedZip = File(videoFile.parentFile, "video.zip")
                                if (attemptedZip.exists() && attemptedZip.length() != 0L) {
                                    Verbose.debugI({ "Crash recovery: encoding complete, generated: ${videoFile.name} -> ${attemptedZip.name}" }, LogTag.SESSION_UPLOAD)
                                    generatedZip = attemptedZip
                                } else {
                                    Verbose.debugW({ "Encrypted video generation failed for crash recovery: ${videoFile.name}" }, LogTag.SESSION_UPLOAD)
                                }
                            } catch (e: Exception) {
                                Verbose.debugE({ "Exception during crash recovery encoding for ${videoFile.name}: ${e.message}" }, LogTag.SESSION_UPLOAD)
                            } catch (e: OutOfMemoryError) {
                                Verbose.debugE({ "OOM during crash recovery encoding for ${videoFile.name}: ${e.message}" }, LogTag.SESSION_UPLOAD)
                            }
                        }

                        // After a failure nothing is marked ready and the MP4 may already be
                        // deleted; refreshArtifacts below still runs on whatever remains.
                        if (generatedZip != null) {
                            sessionRepository.markSessionReady(session.id, generatedZip, true)
                        }
                    }
                }
            }

            // Runs for every session after any new ZIP has been written, so the ZIP is seen as the
            // session's data file.
            refreshArtifacts(session)

            // A cancelled session is deleted, along with its entry in the cancelled map. A failure
            // reading or saving that map is ignored.
            val isCancelled = summary.cancelled
            if (isCancelled) {
                Verbose.debugD({ "Cleaning up cancelled session: $summary" }, LogTag.SESSION_UPLOAD)
                pruner.deleteSessionFiles(session)
                sessionRepository.deleteSession(localSessionId)
                try {
                    val sessionsMap = getSessionStore()
                    if (sessionsMap != null) {
                        val map = sessionsMap.loadCancelledSessions()
                        val removed = map.remove(localSessionId)
                        if (removed != null) {
                            sessionsMap.saveCancelledSessions(map)
                        }
                    }
                } catch (_: Exception) {}
            } else {
                // Sessions listed in the store are deleted instead of recovered
                val store = getSessionStore()
                if (store != null && store.loadCancelledSessions().containsKey(localSessionId)) {
                    Verbose.debugD({ "[CRASH-RECOVERY] Skipping $localSessionId - marked for deletion by cleanup(), will be promoted to pending" }, LogTag.SESSION_UPLOAD)
                    pruner.deleteSessionFiles(session)
                    sessionRepository.deleteSession(localSessionId)
                    val map = store.loadCancelledSessions()
                    if (map.remove(localSessionId) != null) {
                        store.saveCancelledSessions(map)
                    }
                    continue
                }

                // Preserved sessions are left alone; empty ones are pruned
                val isPreserved = session.sourceFile?.let { File(it, ".preserved").exists() } ?: false
                if (!isPreserved && !pruner.deleteIfEmpty(session)) {
                    // A cancelled session that is disabled or failed goes to the pruner and is not
                    // added to sessionsToVerify, so the final pass may still queue it.
                    if (session.cancelled && (!session.enabled || session.failed)) {
                        pruner.processSession(session)
                    } else {
                        uploadQueue.processSession(session)
                        sessionsToVerify.add(localSessionId)
                    }
                }
            }
        }

        // Runs only when no summary matched the record's session id.
        if (!videoRecoveryApplied && context != null && videoRecoveryState != null) {
            recoverUnmatchedState(context, videoRecoveryState)
        }

        if (videoRecoveryState != null && context != null) {
            VideoCrashRecovery.clearRecoveryState(context)
        }

        // Queue every other cached session for upload
        val allSessions = ArrayList((sessionRepository.sessions as ConcurrentHashMap<String, RecordingSession?>).values)
        for (session in allSessions) {
            if (session != null) {
                val localId = session.id
                if (HashUtils.areEqual(localId, sdkKey) || sessionsToVerify.contains(localId)) continue
                uploadQueue.processSession(session)
            }
        }
    }

    /**
     * Handles a video record whose session had no summary. The session is looked up by the
     * record's id and, if unknown, registered from the video's directory. Metadata from that
     * directory is copied into it, then the video is recovered, artifacts are refreshed and the
     * session is queued. effectiveSessionId only changes what is logged, taking the metadata's
     * local id when that is non-empty.
     */
    private fun recoverUnmatchedState(context: Context, vrs: VideoRecoveryState) {
        val manifest = manifestReader
        val repo = sessionRepository

        val sessionId = vrs.sessionId
        if (sessionId.isEmpty()) return

        val videoFile = File(vrs.videoPath)
        if (!videoFile.exists() || videoFile.length() == 0L) return

        val videoDir = videoFile.parentFile
        var effectiveSessionId = sessionId

        var session = repo.findSession(effectiveSessionId)
        if (session == null) {
            // Only register an unknown session when its directory exists
            if (videoDir == null || !videoDir.exists()) {
                return
            }
            repo.registerFinishedSession(effectiveSessionId, videoDir, videoDir.lastModified())
            session = repo.findSession(effectiveSessionId)
            if (session == null) return
        }

        // Recover metadata from the video's directory
        if (videoDir != null && videoDir.exists()) {
            val sessionInfo = DelegatingHandler.fromFile(videoDir)
            val restored = sessionInfo.localId
            manifest.moveFile(sessionInfo, session)
            if (!restored.isNullOrEmpty()) effectiveSessionId = restored
        }

        recoverVideoSession(context, vrs, session)
        refreshArtifacts(session)

        uploadQueue.processSession(session)

        // Trigger re-verification if needed
        if (!session.hasText()) {
            val next = "[CRASH-RECOVERY] Recovered offline session needs re-verification: $effectiveSessionId"
            Verbose.debugI({ next }, LogTag.SESSION_UPLOAD)
            verifyTask.run()
        }

        val next = "[CRASH-RECOVERY] Handled orphan crash recovery for session: $effectiveSessionId"
        Verbose.debugI({ next }, LogTag.SESSION_UPLOAD)
    }

    /**
     * Reads the record from private shared preferences; a missing session_id means there is no
     * record. The stored type name is matched, ignoring case, against the names for the first
     * three entries of HashUtils.videoTypes, and an unmatched or absent name leaves type 2. Any
     * exception, including the one thrown for an entry outside 1 to 3, is logged and gives null. A
     * missing path stays null and is filtered out by the caller.
     */
    private fun loadVideoRecoveryState(context: Context): VideoRecoveryState? {
        return try {
            val prefs = context.getSharedPreferences("uxcam_video_crash_recovery", Context.MODE_PRIVATE)
            val sessionId = prefs.getString("session_id", null) ?: return null
            val videoPath = prefs.getString("video_path", null)
            val videoTypeStr = prefs.getString("video_type", null)
            var videoType = 2 // Default to MP4
            if (videoTypeStr != null) {
                val knownTypes = HashUtils.videoTypes
                for (i in 0..2) {
                        val knownType = knownTypes[i]
                        val name = when (knownType) {
                        1 -> "raw_h264"
                        2 -> "mp4"
                        3 -> "zip"
                            else -> throw NullPointerException()
                        }
                    if (name.equals(videoTypeStr, ignoreCase = true)) {
                        videoType = knownType
                        break
                    }
                }
            }
            val encodingStarted = prefs.getBoolean("encoding_started", false)
            val encodingCompleted = prefs.getBoolean("encoding_completed", false)
            val timestamp = prefs.getLong("timestamp", 0)
            VideoRecoveryState(sessionId, videoPath, videoType, encodingStarted, encodingCompleted, timestamp)
        } catch (e: Exception) {
            Verbose.debugE({ "Failed to load video recovery state: ${e.message}" }, LogTag.SCREEN_RECORDING)
            null
        }
    }

    /**
     * Lazily fetches the SdkConfig instance from the container.
     */
    fun getSessionStore(): SdkConfig? {
        // A failed lookup leaves the field null, so this returns null and tries again on the next
        // call.
        val existing = sessionStore
        if (existing != null) return existing

        try {
            val cont = ScreenActionContainer.getInstance(ActivityTracker.getInstance(), ClockHolder.getInstance())
            sessionStore = cont.appInfoProvider
        } catch (e: Exception) {
        }
        return sessionStore
    }
}
