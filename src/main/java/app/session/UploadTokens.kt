/*
 * Holds a cancel URL that may be null and an expiry value, with value equality over both.
 */
package app.session

class UploadTokens(
    cancelUrl: String?,
    expiresAt: Long,
) {
    val expiresAt: Long = expiresAt
    val cancelUrl: String? = cancelUrl

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is UploadTokens) {
            return false
        }
        if (expiresAt != other.expiresAt) {
            return false
        }
        return cancelUrl == other.cancelUrl
    }

    /**
     * A null cancelUrl contributes 0, so expiresAt 5 with no URL hashes to 5 * 31 = 155.
     */
    override fun hashCode(): Int = expiresAt.hashCode() * 31 + (cancelUrl?.hashCode() ?: 0)

    override fun toString(): String = "UploadTokens(expiresAt=$expiresAt, cancelUrl=$cancelUrl)"
}
