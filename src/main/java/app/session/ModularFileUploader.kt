package app.session

import android.content.Context
import android.text.TextUtils
import auxiliary.AuxiliaryFileUploader
import com.linecorp.flutter_line_sdk.SessionCallbackRef2
import com.uxcam.screenaction.log.Verbose
import app.screenrecord.ScreenRecordingHelper as S3PayloadProvider
import app.tasks.CancelStateManager as HttpUploader
import app.session.AppContextHolder
import logging.SessionLogMessage
import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import prefs.CacheStore
import app.session.Endpoints
import app.core.CodecHolder
import app.core.ComponentHolder
import app.session.Success as UploadSuccess
import app.session.Failure4 as UploadFailure
import app.session.Listener as UploadCompletionListener
import app.session.UXCamFileUploadInfo as FileUploadInfo
import app.session.FileType as SessionFileType
import app.session.CallbackAdapter as UploaderCallback
import app.session.UploadRouter as UploaderRegistry

/**
 * Uploads a session file (or every file of a session directory) as a multipart
 * POST built from the server-provided S3 payload, cleans up the uploaded files
 * and notifies the [UploadCompletionListener] registered for the file.
 */
internal class ModularFileUploader(
    val fileStore: CrashRuleFactory,
    val fileOps: CrashRuleFactory,
    val networkProbe: CrashRuleFactory,
    val fileMeta: CrashRuleFactory,
    uploadPolicy: CodecHolder?,
    val failureHandler: FileRegistry,
    payloadSource: S3PayloadProvider?
) {

    val payloadSource: S3PayloadProvider
    val uploadPolicy: CodecHolder
    /** Per-file completion listeners keyed by absolute file path. */
    val completionCallbacks = ConcurrentHashMap<String, UploadCompletionListener>()
    var context: Context? = null
    var file: File? = null
    var s3Target: FileUploadPayload? = null
    var md5: String? = null

    /** Backend session id of the current session; `null` when unknown. */
    var backendSessionId: String? = null
    /** Lazily-created uploader registry wrapping [httpUploader]. */
    var multipartUploader: UploaderRegistry? = null
    /** Lazily-created HTTP uploader. */
    var httpUploader: HttpUploader? = null

    init {
        // These defaults are used when no provider or policy is passed in. uploadDirectory passes
        // this instance's own values, so children share them.
        this.payloadSource      = payloadSource      ?: S3PayloadProvider(19)
        this.uploadPolicy = uploadPolicy ?: CodecHolder(fileStore, networkProbe)
    }

    /**
     * Uploads [file]. Auxiliary file types go through [AuxiliaryFileUploader];
     * other files are uploaded when the upload policy allows it. A missing or
     * unreadable file is only logged.
     *
     * @param context app context used for preference lookups.
     * @param file    the source file to upload.
     */
    fun upload2(context: Context, file: File) {
        this.context = context
        this.file    = file
        // Without an S3 payload nothing can be uploaded, so the file is released without logging.
        if (payloadSource.toJson() == null) {
            failureHandler.release(file)
            return
        }
        // A missing or unreadable file is only logged. It is not released here.
        if (!(file.exists() && file.isFile && file.canRead())) {
            val action = "[#status#] #method#"
                .replace("#method#", "file doesn't exist")
                .replace("#status#", "START")
            val details = hashMapOf<String, String?>("site_of_error" to "ModularFileUploader::upload()")
            details["file_path"] = file.absolutePath
            SdkLog.info(action, details)
            return
        }
        var isAuxiliary = false
        try {
            // If the type can't be determined, the file is treated as non-auxiliary.
            val fileType = CrashRuleFactory.resolveFileType(file.name)
            isAuxiliary = AuxiliaryFileTypes.TYPES.contains(fileType)
        } catch (e: Exception) {
        }
        if (isAuxiliary) {
            val data = payloadSource.toJson()
                ?: run {
                    val action = "[#status#] #method#"
                        .replace("#method#", "Auxiliary File Upload: missing S3 payload")
                        .replace("#status#", "FAIL")
                    val details = HashMap<String, String?>()
                    details["file_name"] = this.file!!.absolutePath
                    SdkLog.error(action, details)
                    failureHandler.release(this.file)
                    return
                }
            val uploaderRef = fileStore
            val serverConfig = payloadSource
            if (multipartUploader == null) {
                if (httpUploader == null) {
                    httpUploader = HttpUploader(uploaderRef.createHttpClient())
                }
                multipartUploader = UploaderRegistry(httpUploader!!)
            }
            AuxiliaryFileUploader(uploaderRef, serverConfig, multipartUploader!!)
                .upload(this.file, data, UploaderCallback(0, this))
            return
        }
        val decision = uploadPolicy.shouldAttemptUpload(context, file)
        val decisionEntry = "[#status#] #method#"
            .replace("#method#", "Upload decision made")
            .replace("#status#", "START")
        val details = hashMapOf<String, String?>("site_of_error" to "ModularFileUploader::upload()")
        details["decision"] = "" + decision.shouldUpload
        details["text_only"] = "" + decision.textFilesOnly
        details["reason"] = decision.reason
        SdkLog.info(decisionEntry, details)
        if (!decision.shouldUpload) return

        val textOnly = decision.textFilesOnly
        try {
            val preferenceHelper = CacheStore(this.context)
            // Cancellation markers are checked first, then directories. Only a single regular file
            // reaches the text-only check and the upload itself, because listFiles() returns null
            // for a regular file and both helpers then return false.
            if (!handleCancelledSession(preferenceHelper) && !uploadDirectory()) {
                // In text-only mode, only files whose names start with "data" may upload. Any
                // other file is released and rejected.
                if (textOnly && !this.file!!.name.startsWith("data")) {
                    failureHandler.release(this.file)
                    throw UploadRestrictedException()
                }
                if (!isSessionCancelled(preferenceHelper)) {
                    cancelPendingSessions(preferenceHelper)
                    performUpload()
                }
            }
        } catch (e: Exception) {
            // Every failure of the steps above, including the restriction, releases the file and
            // is rethrown wrapped.
            failureHandler.release(this.file)
            throw RuntimeException("Upload process failed", e)
        }
    }

    /**
     * Builds the multipart POST for [data]: the form fields of the S3 policy,
     * followed by the `file` part holding the current file.
     *
     * @param data upload target with the destination `url`.
     */
    fun buildMultipartBody(data: FileUploadPayload): Request {
        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        val text = data.params
        val keys = text.keys()
        while (keys.hasNext()) {
            try {
                val key = keys.next()
                builder.addFormDataPart(key, text.getString(key))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        val multipartMediaType = data.contentType.toMediaType()
        // The part's filename is fixed; the object name comes from the "key" field.
        val filePart = MultipartBody.Part.createFormData(
            "file",
            "X",
            file!!.asRequestBody(multipartMediaType)
        )
        // The file part is added after every policy field. S3 POST uploads ignore form fields that
        // come after the file.
        builder.addPart(filePart)
        val multipartBody = builder.build()
        val requestBuilder = Request.Builder()
        requestBuilder.url(data.url)
        requestBuilder.post(multipartBody)
        return requestBuilder.build()
    }

    /**
     * Treats [response] as a success when its code equals the expected
     * `success_action_status` (or, without one, when it is successful);
     * otherwise reports the failure and throws.
     */
    fun handleResponse(response: Response) {
        val dataPayload = s3Target
        var expectedCode: Int? = null
        val successStatus = dataPayload?.successActionStatus
        if (!TextUtils.isEmpty(successStatus)) {
            try {
                expectedCode = successStatus!!.toInt()
            } catch (ignored: NumberFormatException) {
                // Falls back to the response's own success flag.
            }
        }

        val httpCode  = response.code
        val headerHandler = response.headers
        val responseBody= response.isSuccessful
        // With a numeric success_action_status, only that exact code counts as success. For
        // example, "201" turns a 200 response into a failure. A missing or non-numeric status
        // falls back to isSuccessful.
        val isSuccess   = if (expectedCode != null) httpCode == expectedCode else responseBody

        if (isSuccess) {
            val etag = response.header(ETAG_HEADER)
            val headers = HashMap<String, String>().also { map ->
                for (name in headerHandler.names()) {
                    map[name] = headerHandler[name] ?: ""
                }
            }
            onUploadSuccess(UploadSuccess(httpCode, etag, headers))
            return
        }
        val errorBody = response.message
        val requestUrl     = response.request.url.toString()
        val errorMessage   = try {
            // The error body is read defensively, so a failure while reading it still reports the
            // failure, with an empty body.
            response.body?.string() ?: ""
        } catch (e: Exception) {
            ""
        }
        val cleanError = if (errorBody.isNullOrEmpty()) "HTTP $httpCode" else errorBody
        // Codes of 500 and above are server failures and everything else is a client failure. Only
        // 5xx and 429 are marked retryable.
        val classification = if (httpCode >= 500) FailureKind.SERVER else FailureKind.CLIENT
        val isRetryable        = httpCode >= 500 || httpCode == 429
        val headers = HashMap<String, String>().also { map ->
            for (name in headerHandler.names()) map[name] = headerHandler[name] ?: ""
        }
        reportFailure(
            UploadFailure(
                httpCode,
                cleanError,
                classification,
                isRetryable,
                null,
                errorMessage,
                headers,
                requestUrl
            )
        )
        // The listener is notified before the throw, so callers of sendRequest get the exception
        // after reportFailure has already run.
        if (expectedCode != null && httpCode != expectedCode) {
            throw IOException(String.format(
                "Upload response code mismatch: expected %d but got %d",
                expectedCode, httpCode
            ))
        }
        throw IOException("Upload failed with response code: $httpCode")
    }

    /** Logs a failed upload and notifies the listener registered for the current file. */
    fun reportFailure(failure: UploadFailure) {
        // "$" in a file name is shown as "/" in the log.
        val errorWhereMessage = file?.name
            ?.replace("\$", "/")
            ?: "unknown"
        val action = "[#status#] #method#"
            .replace("#method#", "File Upload: failed")
        val reporter: ComponentHolder = ComponentHolder(16, 0.toByte())
        reporter.first = action
        reporter.first = action.replace("#status#", "FAIL")
        reporter.putAttribute("response_code", (failure.responseCode ?: -1).toString())
        reporter.putAttribute("http_response", failure.errorMessage)
        reporter.putAttribute("file_name", errorWhereMessage)
        reporter.putAttribute("is_offline", false.toString())
        reporter.putAttribute("url", failure.requestUrl ?: "")
        reporter.putAttribute("response_body", failure.responseBody ?: "")
        reporter.flushByType(2)
        val failedFilePath = file
        val callback = if (failedFilePath == null) null else
            completionCallbacks.remove(failedFilePath.absolutePath)
        callback?.onFailure(failure)
    }

    /**
     * Handles a successful upload:
     * 1. Checks the returned ETag against the local MD5; a file is only deleted
     *    once the check has passed.
     * 2. Adds the file size to the mobile data counter when on mobile data.
     * 3. Deletes the file, and the session directory once no uploadable files remain.
     * 4. Logs the success and notifies the listener registered for the file.
     *
     * @param success the outcome of this upload.
     */
    fun onUploadSuccess(success: UploadSuccess) {
        val etag = success.etag
        // The size is read before the file is deleted, so the log and the data counter below still
        // see the real length.
        val fileSize = if (file != null) file!!.length() else 0L
        var md5Validated = false
        if (etag != null && md5 != null) {
            // This is a substring match, so a quoted ETag such as "\"<md5>\"" still passes.
            if (!etag.contains(md5!!)) {
                val failAction = "[#status#] #method#"
                    .replace("#method#", "File Upload: MD5 validation failed")
                    .replace("#status#", "FAIL")
                val details = hashMapOf<String, String?>(
                    "file_name" to if (file != null) file!!.absolutePath else "unknown"
                )
                details["expected_md5"] = md5
                details["s3_etag"] = etag
                SdkLog.error(failAction, details)
                throw IOException("Upload integrity check failed: ETag does not match MD5")
            }
            md5Validated = true
        }
        // Only uploads made over mobile data add to the stored running total. For example, a
        // stored 1000 plus a 250-byte file gives 1250.
        if (CrashRuleFactory.getNetworkType(context!!) == NetworkType.MOBILE) {
            val usageContext = context!!
            if (CrashRuleFactory.getNetworkType(usageContext) == NetworkType.MOBILE) {
                val prefs = usageContext.getSharedPreferences("UXCamPreferences", 0)
                val newTotal = (prefs?.getLong("mobile_data_used_size", 0L) ?: 0L) + fileSize
                prefs?.edit()?.putLong("mobile_data_used_size", newTotal)?.apply()
            }
        }
        // The file is only deleted once the ETag check has passed. When no ETag or no MD5 was
        // available, this throws and the file stays on disk. The mobile data counter above has
        // already been increased by then.
        if (!md5Validated) throw IOException("Refusing to delete file - upload integrity not confirmed")
        CrashRuleFactory.delete(file)
        var dirDone = false
        val notifyDuration = file!!.parentFile
        if (notifyDuration != null) {
            val directoryFiles = notifyDuration.listFiles()
            // A directory with no files left is removed at once.
            if (directoryFiles == null || directoryFiles.isEmpty()) {
                CrashRuleFactory.delete(notifyDuration)
                dirDone = true
            } else {
                dirDone = true
                // Keep the directory while any file still waits for upload.
                for (f in directoryFiles) {
                    val name = f.name
                    if (
                        !"upload_manifest.json".equals(name)
                        && !name.endsWith(".usid")
                        && (name.startsWith("data")
                            || Endpoints.isUploadArtifact(name)
                            || name.startsWith("icon")
                            || "bundle.zip" == name
                            || "UXCamDebugLog.log" == name)
                    ) {
                        dirDone = false
                        break
                    }
                }
                if (dirDone) {
                    // The session's stored preference and its mobile-data override are cleared
                    // only when the whole directory is about to be removed.
                    val sessionId = AppContextHolder.sessionIdOf(notifyDuration)
                    if (!sessionId.isEmpty()) {
                        val cache = context
                            ?.getSharedPreferences("UXCamPreferences", 0)
                        cache?.edit()?.remove(sessionId)?.apply()
                        val overrideKey = "override_mobile_data_data_only_setting_" + notifyDuration.name
                        cache?.edit()?.remove(overrideKey)?.apply()
                    }
                    for (cleanFile in directoryFiles) CrashRuleFactory.delete(cleanFile)
                    CrashRuleFactory.delete(notifyDuration)
                }
            }
        }
        val successAction = "[#status#] #method#"
            .replace("#method#", "File Upload: success")
        val reporter: ComponentHolder = ComponentHolder(16, 0.toByte())
        reporter.first = successAction
        reporter.first = successAction.replace("#status#", "SUCCESS")
        reporter.putAttribute("file_name", if (file != null) file!!.absolutePath else "unknown")
        reporter.putAttribute("file_size", fileSize.toString())
        reporter.putAttribute("is_offline", false.toString())
        reporter.putAttribute("response_code", "" + success.responseCode)
        reporter.putAttribute("md5_validated", "" + md5Validated)
        reporter.putAttribute("s3_etag", etag ?: "")
        reporter.flushByType(1)
        try {
            CodecHolder.notifyUploadSuccess()
        } catch (e: Exception) {
        }
        // The listener is removed from the map before it is called, so each file's listener is
        // notified at most once.
        val callback = if (file == null) null else completionCallbacks.remove(file!!.absolutePath)
        callback?.onSuccess(success)
    }

    /**
     * Sends [request] and hands the response to [handleResponse]; transport
     * failures are logged and rethrown.
     */
    @Throws(IOException::class)
    fun sendRequest(request: Request) {
        val call = fileStore.createHttpClient().newCall(request)
        try {
            call.execute().use { response ->
                handleResponse(response)
            }
        } catch (e: IOException) {
            val failAction = "[#status#] #method#"
                .replace("#method#", "File Upload: failure")
                .replace("#status#", "FAIL")
            val details = HashMap<String, String?>()
            details["error"] = e.message
            SdkLog.error(failAction, details)
            throw e
        }
    }

    /**
     * Deletes the current file and clears the stored cancellation of
     * [backendSessionId] once it has been reported.
     */
    fun finishSession(backendSessionId: String, preferenceHelper: CacheStore) {
        CrashRuleFactory.delete(file)
        failureHandler.release(file)
        preferenceHelper.removeCancelledSession(backendSessionId)
        preferenceHelper.preferences?.edit()?.remove(backendSessionId)?.apply()
        Verbose.i(SessionLogMessage(5, backendSessionId, null), Verbose.LogTag.SESSION_UPLOAD)
    }

    /**
     * Marks [backendSessionId] as being reported (-2) and reports its
     * cancellation; the stored cancellation is dropped if that can't be started.
     *
     * @param backendSessionId session to report.
     * @param preferenceHelper store of cancelled sessions.
     * @param cancelReason reason the session was cancelled with.
     */
    fun scheduleRetry(backendSessionId: String, preferenceHelper: CacheStore, cancelReason: Int) {
        try {
            // -2 marks the session as currently being reported. cancelPendingSessions skips -2
            // entries, so a session already being reported is not reported a second time.
            preferenceHelper.addCancelledSession(-2, backendSessionId)
            val onSuccess = SessionCallbackRef(this, backendSessionId, preferenceHelper, 0)
            val onFailure = SessionCallbackRef2(this, backendSessionId, preferenceHelper, 2)
            CancelledSessionReporter.report(
                context!!,
                cancelReason,
                backendSessionId,
                onSuccess,
                onFailure
            )
        } catch (e: Exception) {
            // When the report can't be started, the stored cancellation is dropped entirely rather
            // than left at -2.
            preferenceHelper.removeCancelledSession(backendSessionId)
        }
    }

    /**
     * If [file] holds a `cancel_session-<reason>` marker, stores the reason,
     * deletes the session and reports the cancellation.
     *
     * @return `true` if a marker was found, `false` otherwise.
     */
    fun handleCancelledSession(preferenceHelper: CacheStore): Boolean {
        val refs = file!!.listFiles()
        var cancelMarker: File? = null
        if (refs != null) {
            for (ref in refs) {
                if (ref.name.startsWith("cancel_session")) {
                    cancelMarker = ref
                    break
                }
            }
        }
        if (cancelMarker == null) return false
        // The reason is the text after the first dash of the marker name. For example,
        // "cancel_session-3" yields 3. A name without a dash or with a non-numeric part throws
        // here, and upload2 then turns that into a RuntimeException.
        val cancelReason = cancelMarker.name.split("-")[1].toInt()
        // When the backend id is unknown, the session id is taken from the file.
        val sessionId = backendSessionId ?: AppContextHolder.sessionIdOf(file!!)
        // The reason is stored before the file is deleted, so the cancellation is still recorded
        // if deleting or reporting fails.
        preferenceHelper.addCancelledSession(cancelReason, sessionId)
        CrashRuleFactory.delete(file)
        scheduleRetry(sessionId, preferenceHelper, cancelReason)
        return true
    }

    /**
     * Reads the `url`, `success_action_status` and form fields for the current
     * file type from [s3JSON] into [s3Target].
     *
     * @return `false` when an icon has no upload URL; the icon is deleted then.
     */
    @Throws(Exception::class)
    fun prepareS3Payload(s3JSON: JSONObject): Boolean {
        val fileType = CrashRuleFactory.resolveFileType(file!!.name)
        // Each file type picks its payload key and content type.
        val fileTypeInfo = when (fileType) {
            SessionFileType.VIDEO -> FileUploadInfo(
                file!!.extension,
                S3_RESPONSE_VIDEO,
                if (!file!!.extension.equals("zip", ignoreCase = true)) "video/mp4" else "application/zip"
            )
            SessionFileType.DATA -> FileUploadInfo(
                file!!.extension,
                S3_RESPONSE_DATA,
                if (!file!!.extension.equals("zip", ignoreCase = true)) "text/plain" else "application/zip"
            )
            SessionFileType.ICON -> FileUploadInfo(
                file!!.extension,
                S3_RESPONSE_ICON,
                "image/png"
            )
            SessionFileType.BUNDLE -> FileUploadInfo(
                file!!.extension,
                S3_RESPONSE_BUNDLE,
                "application/zip"
            )
            SessionFileType.DEBUG_LOG -> FileUploadInfo(
                file!!.extension,
                S3_RESPONSE_SDKLOG,
                "text/plain"
            )
        }
        // A missing section or body yields an empty URL and empty fields, not an exception.
        val zipWrapper = s3JSON.optJSONObject(fileTypeInfo.responseJsonKey) ?: JSONObject()
        val destinationUrl = zipWrapper.optString("url")
        val credentials = zipWrapper.optJSONObject("body") ?: JSONObject()
        val successActionStatus = credentials.optString("success_action_status")
        // Any "file" field from the policy is dropped, so the actual file part added in
        // buildMultipartBody is the only "file" field.
        credentials.remove("file")
        val keyPrefix = credentials.optString("key")
        // A key without a dot gets the file extension appended. For example, "abc" for an mp4
        // becomes "abc.mp4", while "abc.zip" stays as it is.
        credentials.put("key", if (!keyPrefix.contains(".")) "$keyPrefix.${fileTypeInfo.extension}" else keyPrefix)
        s3Target = FileUploadPayload(fileTypeInfo.contentType, credentials, destinationUrl, successActionStatus)
        // An icon without an upload URL is deleted and skipped. Other file types go on to the
        // request even when the URL is empty.
        if (fileType == SessionFileType.ICON && destinationUrl.isEmpty()) {
            val iconFile = file!!
            try {
                if (iconFile.exists()) {
                    iconFile.delete()
                }
            } catch (e: Exception) {
            }
            return false
        }
        return true
    }

    /**
     * Entry point for a file. Files of a session that is online or currently
     * recording are not uploaded: the session directory is deleted and the
     * listener gets a 204 success. Everything else goes to [upload2].
     *
     * @param context caller context.
     * @param file    file to upload.
     */
    fun start(context: Context, file: File) {
        failureHandler.addFile(file)
        this.context = context
        this.file = file
        var inSessionsDir = false
        val sessionsDirPath = Endpoints.sessionsRootPath(true)
        var parentCandidate: File? = null
        if (sessionsDirPath != null) {
            val sessionsDir = File(sessionsDirPath)
            parentCandidate = if (file.isDirectory) file else file.parentFile
            // Walk up to the session directory directly below the sessions root.
            while (parentCandidate != null) {
                val grandparent = parentCandidate.parentFile
                if (grandparent != null) {
                    val isChild = try {
                        // Canonical paths make symlinked or relative paths compare equal. If
                        // resolving them fails, the plain File objects are compared.
                        grandparent.getCanonicalFile() == sessionsDir.getCanonicalFile()
                    } catch (io: IOException) {
                        grandparent == sessionsDir
                    }
                    if (isChild) {
                        val dirName = parentCandidate.name
                        if (!dirName.isEmpty()) {
                            var isOnlineSession = false
                            try {
                                val sessionSettings = SessionSettingsStore.settingsFor(SessionSettingsStore.keyFor(dirName))
                                if (sessionSettings != null && sessionSettings.isOnline) {
                                    isOnlineSession = true
                                }
                            } catch (e: Exception) {
                            }
                            var isActiveDirectory = false
                            val activeRecorder = AnalyticsSession.instance
                            if (activeRecorder != null) {
                                val activeSettings = activeRecorder.state.value
                                if (dirName.isNotEmpty() &&
                                    activeSettings is RunningSessionState &&
                                    activeSettings.sessionContext.localSessionId == dirName
                                ) {
                                    isActiveDirectory = true
                                }
                            }
                            // The session counts as skippable when its stored settings say it is
                            // online or when it is the session being recorded now.
                            inSessionsDir = isOnlineSession || isActiveDirectory
                        }
                        break
                    }
                }
                parentCandidate = grandparent
            }
        }
        if (inSessionsDir) {
            cancelPendingSessions(CacheStore(context))
            failureHandler.removeFile(file)
            // The whole session directory is removed, not just this file.
            CrashRuleFactory.delete(parentCandidate)
            // 204 with no ETag tells the listener the file needs no upload.
            val response = UploadSuccess(204, null, Collections.emptyMap<String, String>())
            val current = this.file
            val callback = if (current == null) null else completionCallbacks.remove(current.absolutePath)
            callback?.onSuccess(response)
            return
        }
        upload2(context, file)
    }

    /**
     * If the current session is stored as cancelled, drops and deletes the file.
     *
     * @return `true` if the session was cancelled, `false` otherwise.
     */
    fun isSessionCancelled(preferenceHelper: CacheStore): Boolean {
        val cancelledMap = preferenceHelper.getCancelSessionIDsWithCancelledReason()
        // When the backend id is unknown, the session id is taken from the file.
        val sessionId = if (!backendSessionId.isNullOrEmpty()) backendSessionId
        else file?.let { AppContextHolder.sessionIdOf(it) }
        if (!sessionId.isNullOrEmpty() && cancelledMap.containsKey(sessionId)) {
            val cancelReason = cancelledMap[sessionId] as Int?
            Verbose.i(SessionLogMessage(12, sessionId, cancelReason), Verbose.LogTag.SESSION_UPLOAD)
            failureHandler.release(file)
            CrashRuleFactory.delete(file)
            return true
        }
        return false
    }

    /**
     * Reports every stored cancelled session that isn't already being reported
     * (-2) via [scheduleRetry].
     *
     * Exceptions are suppressed so one failing session doesn't block the rest.
     */
    fun cancelPendingSessions(preferenceHelper: CacheStore) {
        val allSessions = preferenceHelper.getCancelSessionIDsWithCancelledReason()
        val filtered = mutableMapOf<String, Any?>()
        for ((key, value) in allSessions) {
            // Empty ids and sessions already at -2 (being reported) are skipped. Every other
            // stored reason counts as pending.
            val isPending = (key as String).isNotEmpty() && (value as Number).toInt() != -2
            if (isPending) {
                filtered[key] = value
            }
        }
        // The map is filtered into a copy first because scheduleRetry writes to the same
        // cancelled-session store while the loop runs.
        for ((k, v) in filtered) {
            try {
                // Each session is reported on its own, and a failure for one is swallowed so the
                // rest are still attempted.
                scheduleRetry(k, preferenceHelper, v as Int)
            } catch (e: Exception) {
            }
        }
    }

    /** Logs the start of an upload with file path, file size and [md5]. */
    fun logUploadStart() {
        val action = "[#status#] #method#"
            .replace("#method#", "File Upload: start upload")
            .replace("#status#", "START")
        val details = hashMapOf<String, String?>("file_name" to file!!.absolutePath)
        val currentFile = file!!
        details["file_size"] = "" + (if (currentFile.exists()) currentFile.length() else 0L)
        details["is_offline_session"] = "false"
        details["md5"] = md5
        SdkLog.info(action, details)
    }

    /**
     * Computes the file MD5, then either hands the file to an uploader from
     * [multipartUploader] or sends it as a single multipart POST via [sendRequest].
     */
    fun performUpload() {
        try {
            // The MD5 is computed before any request is sent, so onUploadSuccess can compare it
            // with the returned ETag.
            md5 = FileHashes.md5(file)
            val configPayload = payloadSource.toJson()
            if (configPayload != null) {
                if (multipartUploader == null) {
                    if (httpUploader == null) {
                        httpUploader = HttpUploader(fileStore.createHttpClient())
                    }
                    multipartUploader = UploaderRegistry(httpUploader!!)
                }
                // A delegate from the registry takes over the whole upload and reports back
                // through the callback. Otherwise the single multipart POST below is used.
                val delegate = multipartUploader!!.findHandler(file!!)
                if (delegate != null) {
                    delegate.upload(file!!, configPayload, UploaderCallback(1, this))
                    return
                }
            }
            // With no S3 payload, the !! throws here. The catch below then releases the file and
            // wraps the error.
            if (!prepareS3Payload(configPayload!!)) return
            logUploadStart()
            sendRequest(buildMultipartBody(s3Target!!))
        } catch (e: Exception) {
            failureHandler.release(file)
            throw RuntimeException("Upload failed", e)
        }
    }

    /**
     * Uploads each non-`.usid` child of [file] with a new [ModularFileUploader]
     * sharing this instance's dependencies.
     *
     * @return `false` if [file] has no children, `true` otherwise.
     */
    fun uploadDirectory(): Boolean {
        // A non-directory or an empty directory returns false, so upload2 treats the current file
        // as a single file.
        val children = file!!.listFiles() ?: return false
        if (children.isEmpty()) return false
        for (child in children) {
            // .usid files are never uploaded on their own.
            if (!child.name.endsWith(".usid")) {
                // Each child gets its own uploader. The file, MD5 and target fields are per
                // instance, so the children don't overwrite this one's state.
                ModularFileUploader(
                    fileStore,
                    fileOps,
                    networkProbe,
                    fileMeta,
                    uploadPolicy,
                    failureHandler,
                    payloadSource
                ).upload2(context!!, child)
            }
        }
        return true
    }

    companion object {
        /** Response header holding the ETag returned on a successful upload. */
        private const val ETAG_HEADER              = "ETag"

        /** S3 payload key for video uploads. */
        private const val S3_RESPONSE_VIDEO        = "video"
        /** S3 payload key for data uploads. */
        private const val S3_RESPONSE_DATA         = "data"
        /** S3 payload key for icon uploads. */
        private const val S3_RESPONSE_ICON         = "icon"
        /** S3 payload key for bundle uploads. */
        private const val S3_RESPONSE_BUNDLE       = "bundle"
        /** S3 payload key for sdk-log uploads. */
        private const val S3_RESPONSE_SDKLOG       = "sdklogs"

        /**
         * Handles a failed upload. Configuration failures are logged, drop an
         * icon file and notify the listener directly; other failures go through
         * [reportFailure].
         */
        @JvmStatic
        fun onConfigFailure(uploader: ModularFileUploader, failure: UploadFailure) {
            val callback = uploader.failureHandler
            // A configuration failure is handled here without reportFailure, so it is not emitted
            // through the reporter. The listener is still removed and notified.
            if (failure.failureKind == FailureKind.CONFIG) {
                val failAction = "[#status#] #method#"
                    .replace("#method#", "File Upload: config failure")
                    .replace("#status#", "FAIL")
                val details = hashMapOf<String, String?>(
                    "file_name" to if (uploader.file != null) uploader.file!!.absolutePath else "unknown"
                )
                details["error"] = failure.errorMessage
                SdkLog.error(failAction, details)
                try {
                    val fileType = CrashRuleFactory.resolveFileType(uploader.file!!.name)
                    if (fileType == SessionFileType.ICON) {
                        val iconFile = uploader.file!!
                        if (iconFile.exists()) {
                            iconFile.delete()
                        }
                    }
                } catch (e: Exception) {
                }
                callback.release(uploader.file)
                val cb = if (uploader.file == null) null else uploader.completionCallbacks.remove(uploader.file!!.absolutePath)
                cb?.onFailure(failure)
            } else {
                // Here reportFailure notifies the listener before the file is released.
                uploader.reportFailure(failure)
                callback.release(uploader.file)
            }
        }
    }
}
