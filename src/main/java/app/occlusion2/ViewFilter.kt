package app.occlusion2

/** The window root an occlusion lookup is limited to: the first commit's ViewRoot. */
typealias ViewFilter = ViewRoot
