// Stand-in for media3's Loader.Callback (load completed, failed or finished).
package app.loader

import app.retry.RetryDecision

import java.io.IOException

interface LoadListener {
    fun onLoadCompleted(loadable: Loadable, elapsedMs: Long, durationMs: Long, released: Boolean)
    fun onLoadError(loadable: Loadable?, elapsedMs: Long, durationMs: Long, error: IOException, errorCount: Int): RetryDecision
    fun onLoadFinished(loadable: Loadable?, elapsedMs: Long, durationMs: Long)
}
