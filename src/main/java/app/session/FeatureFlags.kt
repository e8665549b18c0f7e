/*
 * Answers feature-flag queries from a mutable override map first, falling back to a fixed table of
 * defaults.
 */
package app.session

/**
 * Feature flags
 */
abstract class FeatureFlags {
    companion object {
        /**
         * An entry here wins over the default, so a flag mapped to false reports false even when
         * its default is true.
         */
        internal val overrides = mutableMapOf<String, Boolean>()
        
        /**
         * Check if a feature is enabled
         */
        @JvmStatic
        fun isFeatureEnabled(flag: String): Boolean {
            // Names missing from both the overrides and the table report false.
            return overrides[flag] ?: when (flag) {
                "modular_file_processor" -> true
                "atomic_file_operations" -> true
                "unified_memory_management" -> true
                "enhanced_session_bundler" -> true
                "streaming_encryption" -> true
                "thread_safe_video_handler" -> true
                "session_state_manager" -> true
                "smart_upload_queue" -> true
                "advanced_telemetry" -> true
                "auto_recovery" -> true
                "self_healing_enabled" -> true
                else -> false
            }
        }
    }
}
