package failure

/** Receives the failure of a recording step. */
fun interface FailureHandler {
    fun onFailure(error: Exception)
}
