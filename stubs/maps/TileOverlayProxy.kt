// Stand-in for Play-services-maps' ITileOverlayDelegate binder proxy.
package maps

import android.os.IBinder
import mapsdelegate.MapDelegate

class TileOverlayProxy(remote: IBinder, descriptor: String, kind: Int) : MapDelegate(remote, descriptor), TileOverlayDelegate {
    override fun asBinder(): IBinder = remote
}
