// Stand-in for media3 Loader.LoadErrorAction (obfuscated name).
package C1

class f_2(@JvmField val type: Int, @JvmField val retryDelayMillis: Long)
