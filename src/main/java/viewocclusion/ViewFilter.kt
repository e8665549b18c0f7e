package viewocclusion

/** Limits an occlusion search to the views under one root: the first commit's [app.occlusion2.ViewRoot]. */
typealias ViewFilter = app.occlusion2.ViewRoot
