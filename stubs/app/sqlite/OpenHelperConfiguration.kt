// Stand-in for androidx.sqlite SupportSQLiteOpenHelper.Configuration (what an open helper is built from).
package app.sqlite

class OpenHelperConfiguration(
    @JvmField val context: Any?,
    @JvmField val name: Any?,
    @JvmField val callback: Any?,
    @JvmField val useNoBackupDirectory: Boolean,
    @JvmField val allowDataLossOnRecovery: Boolean
)
