package retention

/** Age window of session files, in milliseconds from a file's timestamp name. */
data class FileRetentionPolicy(val startOffsetMillis: Long, val endOffsetMillis: Long)
