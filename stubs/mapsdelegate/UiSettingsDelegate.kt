// Stand-in for Play-services-maps' IUiSettingsDelegate proxy.
package mapsdelegate

import android.os.IBinder

class UiSettingsDelegate(remote: IBinder, descriptor: String, kind: Int) : MapDelegate(remote, descriptor)
