/*
 * Receives URL query parameters, one key-value pair per call.
 */
package app.tracking2

/** Collects URL query parameters. */
interface QueryParamSink {
    fun addQueryParam(key: String, value: String)
}
