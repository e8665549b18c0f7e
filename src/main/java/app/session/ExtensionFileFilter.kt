/*
 * Picks the uploadable files of a session folder by name prefix and skips sub-folders.
 */
package app.session

import java.io.File
import java.io.FileFilter

/** Accepts the upload artifacts of a session folder (data, video, icon files and the bundle), not its manifest or id marker. */
class ExtensionFileFilter : FileFilter {
    override fun accept(file: File): Boolean {
        val name = file.name
        // The suffix check still matters for prefixed names; for example, video.usid is rejected
        // despite its video prefix.
        return file.isFile &&
            name != "upload_manifest.json" &&
            !name.endsWith(".usid") &&
            (name.startsWith("data") || name.startsWith("video") || name.startsWith("icon") || name == "bundle.zip")
    }
}
