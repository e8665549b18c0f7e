package app.session

/** The primary upload queue's link back to its CacheManager. */
class ReportCallback(@JvmField val manager: CacheManager)
