package capture

/** Settings of the IME-inset measurement: how long a measurement is reused, and whether an empty result counts. */
class InsetsConfig(
    val minIntervalMillis: Long,
    val isSkipEmpty: Boolean,
)
