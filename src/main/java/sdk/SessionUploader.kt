package sdk

import android.content.Context
import app.screenrecord.ScreenRecordingHelper
import app.session.Endpoints
import app.session.ModularFileUploader
import app.session.SessionDataHelper
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Uploads the files of one session directly, the path taken when WorkManager can't schedule it. */
internal object SessionUploader {

    suspend fun upload(context: Context, sessionId: String) = withContext(Dispatchers.IO) {
        val folder = Endpoints.sessionDirectory(sessionId)?.let { File(it) } ?: return@withContext
        val tracker = CoreProvider.fileTracker()
        folder.listFiles()?.filter { it.isFile && it.length() > 0 }?.forEach { file ->
            tracker.addFile(file)
            ModularFileUploader(
                SessionDataHelper(),
                SessionDataHelper(),
                SessionDataHelper(SessionDataHelper()),
                SessionDataHelper(),
                null,
                tracker,
                ScreenRecordingHelper(19)
            ).start(context, file)
        }
    }
}
