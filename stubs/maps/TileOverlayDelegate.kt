// Stand-in for Play-services-maps' ITileOverlayDelegate.
package maps

import android.os.IInterface

interface TileOverlayDelegate : IInterface
