// Stands in for an unidentified library executor registry (only its default key is read).
package executors

import keys.ExecutorKey

object ExecutorRegistry {
    @JvmField
    val DEFAULT_KEY: ExecutorKey = ExecutorKey("default")
}
