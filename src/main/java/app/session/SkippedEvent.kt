/*
 * Recording outcome carrying a SkipReason and a details text. Equality and hashCode use just these
 * two fields, combined as 31 times the reason hash plus the details hash.
 */
package app.session

class SkippedEvent(
    val reason: SkipReason,
    val details: String
) : RecordingHelper() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SkippedEvent) return false

        if (this.reason != other.reason) {
            return false
        }
        if (this.details != other.details) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = reason.hashCode()
        result = 31 * result + details.hashCode()
        return result
    }

    override fun toString(): String {
        return "Skipped(reason=${this.reason}, details=${this.details})"
    }
}
