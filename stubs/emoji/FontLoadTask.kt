// Stands in for androidx.emoji2's font-request loader task.
package emoji

import android.content.Context

open class FontLoadTask(@JvmField val context: Context)
