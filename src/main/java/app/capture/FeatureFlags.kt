package app.capture

/**
 * Feature flags resolved from local overrides, falling back to built-in defaults.
 */
object FeatureFlags {
  val flagOverrides = mutableMapOf<String, Boolean>()

  /**
   * Flags not listed here, including ai_text_occlusion, default to false.
   */
  fun isDefaultEnabled(flag: String): Boolean =
    when (flag) {
      "webview_occlusion_new_pipeline_enabled",
      "marker_based_occlusion",
      "keyboard_overlay_insets",
      "scroll_delta_compensation",
      -> true
      "ai_text_occlusion" -> false
      else -> false
    }

  /**
   * When marker based occlusion is on, scroll delta compensation is forced off, even with its own
   * override set to true.
   */
  fun isFlagEnabled(flag: String): Boolean {
    // Scroll delta compensation stays off while marker based occlusion is on.
    if (flag == "scroll_delta_compensation" &&
      (flagOverrides["marker_based_occlusion"] ?: isDefaultEnabled("marker_based_occlusion"))
    ) {
      return false
    }
    // A local override wins over the built-in default.
    return flagOverrides[flag] ?: isDefaultEnabled(flag)
  }
}
