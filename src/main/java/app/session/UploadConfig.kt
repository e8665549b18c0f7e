package app.session

/** When an uploaded file is deleted from disk. */
enum class CleanupStrategy { ON_SUCCESS, ON_CONFIRMATION, NEVER }

/** Upload handling rules: what to do with a file once it is uploaded. */
class UploadPolicy(val cleanupStrategy: CleanupStrategy)

/** Settings an upload runs under. */
class UploadConfig(val policy: UploadPolicy)
