// Stand-in for Google datatransport's LogEventDropped.Reason: why events were dropped.
package app.metrics

enum class MessageReason { REASON_UNKNOWN, MESSAGE_TOO_OLD, CACHE_FULL, PAYLOAD_TOO_BIG, MAX_RETRIES_REACHED, INVALID_PAYLOD, SERVER_ERROR }
