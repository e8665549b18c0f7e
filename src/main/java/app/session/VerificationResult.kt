package app.session

/** Result of a verification request: an immediate outcome, a verification to run, or a failure. */
abstract class VerificationResult {
    /** A session upload that sent every file; the flags say whether its data and video are uploaded. */
    class Success(val dataUploaded: Boolean, val videoUploaded: Boolean) : VerificationResult()

    /** A session that can't be uploaded yet (no data, or no backend session); [status] is its upload status. */
    class NotReady(val status: String) : VerificationResult()
}
