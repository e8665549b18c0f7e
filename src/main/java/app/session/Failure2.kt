/*
 * Represents a failed verification result that carries an error message and two flags recording
 * whether data and video were uploaded. Two instances are equal only when all three values match.
 */
package app.session

class Failure2(val errorMessage: String, val dataUploaded: Boolean, val videoUploaded: Boolean) : VerificationResult() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Failure2) return false
        if (this.errorMessage != other.errorMessage) return false
        if (this.dataUploaded != other.dataUploaded) return false
        if (this.videoUploaded != other.videoUploaded) return false
        return true
    }

    /**
     * The hash starts from the message and folds in each flag with a factor of 31, so instances
     * that are equal under equals also get equal hashes.
     */
    override fun hashCode(): Int {
        var result = errorMessage.hashCode()
        result = 31 * result + dataUploaded.hashCode()
        result = 31 * result + videoUploaded.hashCode()
        return result
    }

    override fun toString(): String {
        return "Failure(errorMessage=$errorMessage, dataUploaded=$dataUploaded, videoUploaded=$videoUploaded)"
    }
}
