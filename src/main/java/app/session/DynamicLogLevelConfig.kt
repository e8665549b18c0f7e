package app.session

import com.uxcam.screenaction.log.Verbose.LogLevel

/**
 * Configuration for dynamic log levels.
 */
data class DynamicLogLevelConfig(
    val softLimitBytes: Long = 1000000, // 1MB
    val hardLimitBytes: Long = 1200000, // 1.2MB
    val thresholds: List<Pair<Int, LogLevel>> = listOf(
        0 to LogLevel.DEBUG,
        100 to LogLevel.INFO,
        110 to LogLevel.WARNING,
        120 to LogLevel.ERROR
    )
)
