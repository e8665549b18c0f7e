// Stand-in for androidx.sqlite FrameworkSQLiteOpenHelper (the open helper over the platform's SQLite).
package app.framework

import android.content.Context
import app.bridge.OpenHelperCallback
import app.sqlite.OpenHelper

class FrameworkOpenHelper(
    @JvmField val context: Context?,
    override val databaseName: String?,
    @JvmField val callback: OpenHelperCallback?,
    @JvmField val useNoBackupDirectory: Boolean,
    @JvmField val allowDataLossOnRecovery: Boolean
) : OpenHelper {
    @JvmField var writeAheadLoggingEnabled: Boolean = false
}
