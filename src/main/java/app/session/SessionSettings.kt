package app.session

/**
 * ANR and event limits from the settings response: "anr" [interval ms, timeout ms] and
 * "eventLimit" [max events, max properties, max property length].
 */
data class SessionSettings(
    val anrIntervalMs: Int,
    val anrTimeoutMs: Int,
    val maxEvents: Int,
    val maxProperties: Int,
    val maxLength: Int,
)
