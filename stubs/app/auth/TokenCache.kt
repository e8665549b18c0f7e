// Stand-in for the Facebook SDK's AccessTokenCache (internal in facebook-core): the stored access token.
package app.auth

class TokenCache {
    @JvmField
    var cached: Any? = null
}
