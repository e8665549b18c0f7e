package app.session

import app.session.AppComponent
import java.io.File

typealias FormKeyFixer = (MutableMap<String, String>, File) -> Unit

/**
 * Appends the file extension to a form field key if the key has no extension
 * yet (no "." present). No-op if the extension is already present or empty.
 */
val formKeyFixer: FormKeyFixer = { formFields, file ->
    val key = formFields["key"]
    if (key != null && !key.contains('.')) {
        // Example: key "uploads/42" and "clip.mp4" give "uploads/42.mp4". A dot anywhere in the
        // key, a folder name included, prevents the append.
        val ext = file.extension
        if (ext.isNotEmpty()) {
            formFields["key"] = "$key.$ext"
        }
    }
}

/**
 * Any non-null result from isSessionVisible counts as the session existing.
 */
internal typealias SessionExistsCheck = (visitTimestamp: Long, suffix: String) -> Boolean

/**
 * Returns true if the lifecycle manager finds a session for the given
 * suffix and timestamp.
 */
internal val sessionExistsCheck: SessionExistsCheck = { visitTimestamp, suffix ->
    AppComponent.getInstance()
        .getLifecycleManager().loadRecord(suffix, visitTimestamp) != null
}
