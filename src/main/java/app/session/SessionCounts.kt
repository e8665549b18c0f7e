package app.session

import java.io.File

/**
 * Counts data files, uxcam files and sessions in the root directory.
 */
 class SessionCounts(verificationAccessToCore: CrashRuleFactory)  {
    var dataFileCount: Int = 0
        private set
    
    var uxcamFileCount: Int = 0
        private set
    
    var sessionCount: Int = 0
        private set

    private var lastRefreshMs: Long = 0

    /**
     * Refreshes counts if more than 30 seconds have passed since last refresh.
     */
    fun refresh() {
        val now = System.currentTimeMillis()
        // Counts stay as they are within 30 s of the last refresh. The first call always scans,
        // because lastRefreshMs starts at 0.
        if (now - lastRefreshMs > 30000L) {
            val dir = File(Endpoints.getRootUrl(true))
            var dataCount = 0
            var uxcamCount = 0
            
            // walk visits the root and every nested entry. A name can add to both counts.
            dir.walk().forEach { file ->
                if (file.name.startsWith("data")) dataCount++
                if (file.name.startsWith("video")) uxcamCount++
            }
            
            dataFileCount = dataCount
            uxcamFileCount = uxcamCount
            sessionCount = collectFiles(dir, null).size
            // The time is taken after the scan, so the 30 s interval is measured from when the
            // scan ends.
            lastRefreshMs = System.currentTimeMillis()
        }
    }
}

/** The session folders directly under [dir] that pass [filter] (all of them without one). */
private fun collectFiles(dir: File, filter: ((File) -> Boolean)?): List<File> =
    dir.listFiles()?.filter { it.isDirectory && (filter == null || filter(it)) }.orEmpty()
