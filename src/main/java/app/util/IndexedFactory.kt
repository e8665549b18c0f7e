package app.util

/** A provider whose [kind] selects what it provides (the screen-action module's occlusion provider is kind 19). */
class IndexedFactory(@JvmField val kind: Int)
