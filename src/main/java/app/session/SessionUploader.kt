/*
 * Finds one upload candidate in the current session's directory and, if there is one, builds a
 * ModularFileUploader from fresh SessionDataHelper instances plus the shared FileRegistry and
 * starts it on that file. findLatestSessionFile works out the directory from the active
 * AnalyticsSession's local session id and returns null at each failed step, which makes
 * uploadPendingSession do nothing. Errors raised while finding, building or starting are logged,
 * not thrown.
 */
package app.session

import android.content.Context
import app.lifecycle.ExceptionLog
import app.screenrecord.ScreenRecordingHelper
import com.uxcam.screenaction.log.Verbose
import helpers.StringLogMessage
import java.io.File

/**
 * Uploads the pending session file found in the session directory.
 */
internal class SessionUploader(
  private val context: Context
) {
  constructor(
    context: Context,
    defaultEnvironmentProvider: SessionDataHelper,
    uxConfigRepository: ConfigHolder
  ) : this(context)

  /**
   * When no file is found, no uploader is built or started.
   */
  fun uploadPendingSession() {
    try {
      val latestFile = findLatestSessionFile()
      if (latestFile != null) {
        val configFetcher = SessionDataHelper()
        val configSaver = SessionDataHelper()
        val uploaderProvider = SessionDataHelper()
        val uploaderFactory = SessionDataHelper(uploaderProvider)
        val uploaderSelector = SessionDataHelper()
        // The same registry instance serves as the uploader's failure handler and as the place the
        // file is registered.
        val fileRegistry = FileRegistry.instance
        ModularFileUploader(
          fileStore = configFetcher,
          fileOps = configSaver,
          networkProbe = uploaderFactory,
          fileMeta = uploaderSelector,
          uploadPolicy = null,
          failureHandler = fileRegistry,
          payloadSource = ScreenRecordingHelper(19)
        ).also {
          // Register the file with the shared registry before the upload starts
          fileRegistry.addFile(latestFile)
        }.start(context, latestFile)
      }
    } catch (e: Exception) {
      // Any exception thrown synchronously above is logged under the session upload tag and
      // swallowed.
      Verbose.debugE(ExceptionLog(e), Verbose.LogTag.SESSION_UPLOAD)
    }
  }

  companion object {
    @JvmStatic
    fun findLatestSessionFile(): File? {
      val sessionState =
        if (AnalyticsSession.instance != null) {
          AnalyticsSession.instance!!.currentSession()
        } else {
          null
        }
      // Without an AnalyticsSession instance the id passed here is null.
      val path = Endpoints.sessionDirectory(sessionState?.localSessionId)
      if (path == null) {
        Verbose.debugW(
          StringLogMessage(sessionState?.localSessionId),
          Verbose.LogTag.SESSION_UPLOAD
        )
        return null
      }
      val directory: File =
        File(path)
      if (!directory.exists() || !directory.isDirectory) {
        Verbose.debugW(
          StringLogMessage(path),
          Verbose.LogTag.SESSION_UPLOAD
        )
        return null
      }
      val uploadableFileFilter =
        ExtensionFileFilter()
      // listFiles yields null if the directory cannot be listed and an empty array when the filter
      // accepts nothing; both give null.
      val uploadableFiles = directory.listFiles(uploadableFileFilter)
      if (uploadableFiles == null || uploadableFiles.isEmpty()) {
        return null
      }
      // Takes whichever accepted file listFiles puts first; no timestamps are compared.
      return uploadableFiles[0]
    }

  }
}
