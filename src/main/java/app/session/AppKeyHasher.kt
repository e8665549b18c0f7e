/*
 * Turns an app key into a pair of resolved URLs. It picks a region from an optional short prefix,
 * or "us" if there is none. It then hashes the whole key and the key without its region with
 * SHA-256, and resolves each hash through one VerifyEndpoints kept on the app component.
 */
package app.session

import app.network.NetworkClient
import app.sessionverify.VerifyEndpoints
import java.security.MessageDigest

class AppKeyHasher(val apiClient: NetworkClient) {

    companion object {
        @JvmStatic
        fun deriveKeyPair(appKeyWithRegion: String): Pair<String, String> {
            val parts = appKeyWithRegion.split("-")
            val prefix = parts.firstOrNull()?.lowercase() ?: ""
            // A leading 2-3 character alphanumeric part is the region only when more parts follow it.
            val hasRegion = prefix.length in 2..3 && prefix.all { it.isLetterOrDigit() } && parts.size > 1
            // For "eu-abc" the parts are [eu, abc] and the region is "eu"; "abc" alone has one
            // part, so the region falls back to "us".
            val region = if (hasRegion) prefix else "us"

            val keyHash = MessageDigest.getInstance("SHA-256")
                .digest(appKeyWithRegion.toByteArray(Charsets.UTF_8))
                .joinToString("") { "%02x".format(it) }.take(10)

            // Only the first part is dropped and the rest is rejoined, so "eu-a-b" hashes "a-b".
            val secretInput = if (hasRegion) parts.drop(1).joinToString("-") else appKeyWithRegion
            val secretHash = MessageDigest.getInstance("SHA-256")
                .digest(secretInput.toByteArray(Charsets.UTF_8))
                .joinToString("") { "%02x".format(it) }.take(10)

            val component = AppComponent.get()
            val endpoints = component.verifyEndpoints
                ?: VerifyEndpoints().also { component.verifyEndpoints = it }
            val domain = endpoints.resolveUrl(region, keyHash)
            val network = endpoints.resolveUrl(region, secretHash)
            return Pair(domain, network)
        }
    }
}
