// Stand-in for androidx.sqlite FrameworkSQLiteOpenHelper.OpenHelper (the platform open helper behind the framework helper).
package sqlite

import android.content.Context
import app.bridge.OpenHelperCallback

class OpenHelper(
    @JvmField val context: Context?,
    @JvmField val name: String?,
    @JvmField val dbRef: Any?,
    @JvmField val callback: OpenHelperCallback?,
    @JvmField val allowDataLossOnRecovery: Boolean
) {
    @JvmField var writeAheadLoggingEnabled: Boolean = false

    /**
     * Only the flag is stored here, while android's SQLiteOpenHelper also switches an already open
     * writable database's write-ahead logging.
     */
    fun setWriteAheadLoggingEnabled(enabled: Boolean) {
        writeAheadLoggingEnabled = enabled
    }
}
