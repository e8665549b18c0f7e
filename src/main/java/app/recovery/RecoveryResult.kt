package app.recovery

import java.io.File

/** Outcome of recovering a crashed session's video: the file to upload and whether it is the encrypted archive. */
data class RecoveryResult(val success: Boolean, val file: File?, val encrypted: Boolean)
