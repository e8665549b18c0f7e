package app.occlusion

/** The sensitive-view registry: the occlusion registry role of the SDK's holder z1_2. */
typealias OcclusionViewScanner = androidx.appcompat.widget.z1_2
