package app.rules

/** Where an occlusion rule came from: the public API or the configuration at start. */
enum class RuleSource { API, CONFIG }
