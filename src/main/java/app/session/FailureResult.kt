/*
 * Wraps an exception as a RecordingHelper outcome; equality and hash follow that exception alone,
 * so plain exceptions match only the same instance.
 */
package app.session

class FailureResult(
    val exception: Exception
) : RecordingHelper() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FailureResult) return false
        if (exception != other.exception) return false
        return true
    }

    override fun hashCode(): Int = exception.hashCode()

    override fun toString(): String = "Failure(exception=$exception)"
}
