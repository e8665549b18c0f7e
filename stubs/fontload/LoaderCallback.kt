// Stands in for androidx.emoji2's loader callback that shuts the executor down when done.
package fontload

import java.util.concurrent.ThreadPoolExecutor

class LoaderCallback(@JvmField val callback: loading.LoadCallback, @JvmField val executor: ThreadPoolExecutor)
