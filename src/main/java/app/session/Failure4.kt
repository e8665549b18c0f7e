/*
 * Represents a failure outcome as a subtype of UploadOutcome, which is imported under the alias
 * AbstractStateBase. It carries the response code, message, kind, retry flag and optional request
 * and response details. equals, hashCode and toString are written by hand over the same eight
 * properties, so instances with equal fields compare equal and hash alike.
 */
package app.session

import app.session.UploadOutcome as AbstractStateBase

class Failure4(
    val responseCode: kotlin.Int?,
    val errorMessage: kotlin.String,
    val failureKind: FailureKind,
    val isRetryable: kotlin.Boolean,
    val exception: kotlin.Throwable? = null,
    val responseBody: kotlin.String? = null,
    val responseHeaders: kotlin.collections.Map<kotlin.String, kotlin.String> = emptyMap(),
    val requestUrl: kotlin.String? = null,
) : AbstractStateBase() {
    override fun equals(other: kotlin.Any?): kotlin.Boolean {
        if (this === other) return true

        if (other !is Failure4) return false

        if (responseCode != other.responseCode) return false

        if (errorMessage != other.errorMessage) return false

        if (failureKind != other.failureKind) return false

        if (isRetryable != other.isRetryable) return false

        // Throwable does not override equals, so exceptions match only by identity unless their
        // own type defines equality.
        if (exception != other.exception) return false

        if (responseBody != other.responseBody) return false

        if (responseHeaders != other.responseHeaders) return false

        if (requestUrl != other.requestUrl) return false

        return true
    }

    override fun hashCode(): kotlin.Int {
        // Null properties contribute 0, and each later step multiplies by 31 and adds. For
        // example, a null code with message hash h gives 31*0+h = h.
        var result = responseCode?.hashCode() ?: 0
        result = 31 * result + errorMessage.hashCode()
        result = 31 * result + failureKind.hashCode()
        result = 31 * result + isRetryable.hashCode()
        result = 31 * result + (exception?.hashCode() ?: 0)
        result = 31 * result + (responseBody?.hashCode() ?: 0)
        result = 31 * result + responseHeaders.hashCode()
        result = 31 * result + (requestUrl?.hashCode() ?: 0)
        return result
    }

    override fun toString(): kotlin.String = "Failure(responseCode=$responseCode, errorMessage=$errorMessage, failureKind=$failureKind, isRetryable=$isRetryable, exception=$exception, responseBody=$responseBody, responseHeaders=$responseHeaders, requestUrl=$requestUrl)"
}
