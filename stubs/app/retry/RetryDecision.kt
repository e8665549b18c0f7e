// Stand-in for media3's Loader.LoadErrorAction (retry or not, and after what delay).
package app.retry

class RetryDecision(@JvmField val type: Int, @JvmField val retryDelayMillis: Long)
