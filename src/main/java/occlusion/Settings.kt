package occlusion

/** The screen-action settings of the screen-action module: the occlusion provider touched views are checked against. */
class Settings(@JvmField val occlusionProvider: Any?)
