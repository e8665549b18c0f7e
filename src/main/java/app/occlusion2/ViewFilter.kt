package app.occlusion2

/** Selects the views registered under one window root: the first commit's [ViewRoot]. */
typealias ViewFilter = ViewRoot
