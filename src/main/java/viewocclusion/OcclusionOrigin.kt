package viewocclusion

/** How a view came to be occluded. */
enum class OcclusionOrigin { MANUAL, AUTOMATIC }
