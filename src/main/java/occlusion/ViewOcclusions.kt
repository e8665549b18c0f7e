package occlusion

/** The occlusions of one screen: its screen views and its regions. */
data class ViewOcclusions(val screens: List<*>, val regions: List<*>)
