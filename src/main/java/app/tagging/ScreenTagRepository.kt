package app.tagging

/** Screen tag repository of the fragment tracker, built over a [store]. */
class ScreenTagRepository(@JvmField val store: Any)
