// Stands in for an unidentified library component built from two counts, an executor key, a time source and an entry configuration.
package app.bridge

import components.ComponentInstance
import keys.ExecutorKey
import time.TimeSource

class ImageLoader(
    @JvmField val first: Int,
    @JvmField val second: Int,
    @JvmField val key: ExecutorKey,
    @JvmField val timeSource: TimeSource,
    @JvmField val config: EntryConfig
) : ComponentInstance
