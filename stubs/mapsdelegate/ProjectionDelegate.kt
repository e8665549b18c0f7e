// Stand-in for Play-services-maps' IProjectionDelegate proxy.
package mapsdelegate

import android.os.IBinder

class ProjectionDelegate(remote: IBinder, descriptor: String, kind: Int) : MapDelegate(remote, descriptor)
