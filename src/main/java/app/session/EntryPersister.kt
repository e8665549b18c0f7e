/*
 * Persists upload manifests by passing every read and write to UploadManifestStore; kind is
 * stored, but no method here reads it.
 */
package app.session

import java.io.File

/** Entry persister; [kind] selects its variant (AppComponent builds kind 0). Kind 0 keeps each upload session's manifest. */
class EntryPersister(@JvmField val kind: Int) {
    fun manifestFile(sessionId: String): File? = UploadManifestStore.manifestFile(sessionId)

    fun readManifest(file: File?): SessionSummary? = UploadManifestStore.readManifest(file)

    fun writeManifest(file: File, summary: SessionSummary) = UploadManifestStore.writeManifestFile(file, summary)

    /** Writes the session's manifest into its folder, or under the root path keyed by its id. */
    fun save(session: RecordingSession) {
        // A session with a source folder gets upload_manifest.json inside that folder; otherwise
        // the store's per-id file is used, and if that is null nothing is written.
        val file = session.sourceFile?.let { File(it, "upload_manifest.json") } ?: manifestFile(session.id) ?: return
        writeManifest(file, SessionSummary.fromRecording(session))
    }

    /**
     * persist is simply save under a second name.
     */
    fun persist(session: RecordingSession) = save(session)

    /** Writes the session's upload status into its manifest. */
    fun savePriority(priority: Int, sessionId: String) = UploadManifestStore.updateStatus(priority, sessionId)

    /** Stores the upload result message of a session (null clears it). */
    fun saveUploadResult(sessionId: String, message: String?) = UploadManifestStore.updateMessage(sessionId, message)
}
