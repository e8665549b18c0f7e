package app.session

/** The occlusion style written into a screen's JSON: blur radius, overlay colour and the type name ("ot"). */
class OcclusionTypeInfo(@JvmField val blurRadius: Int, @JvmField val overlayColor: Int, @JvmField val code: String)
