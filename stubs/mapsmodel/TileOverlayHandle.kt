// Stand-in for Play-services-maps' TileOverlay: the handle around its delegate.
package mapsmodel

import maps.TileOverlayDelegate

class TileOverlayHandle(@JvmField val delegate: TileOverlayDelegate)
