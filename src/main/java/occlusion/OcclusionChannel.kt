package occlusion

/** The Flutter-side occlusion channel of the SDK's plugin: asks the engine for the rects to hide. */
class OcclusionChannel(@JvmField val host: Any)
