// Stands in for androidx.emoji2's FontRequestMetadataLoader (lock and executor).
package fontload

import java.util.concurrent.Executor

open class FontLoader {
    @JvmField val lock = Any()
    @JvmField var executor: Executor? = null
}
