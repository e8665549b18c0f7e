// Stand-in for the Facebook SDK's AccessTokenManager (the shared holder of the token cache).
package app.auth

import androidx.localbroadcastmanager.content.LocalBroadcastManager


class CacheHolder(@JvmField val broadcastManager: LocalBroadcastManager, @JvmField val tokenCache: TokenCache) {
    companion object {
        @JvmField
        @Volatile
        var instance: CacheHolder? = null
    }
}
