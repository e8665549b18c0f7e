// Stand-in for the geolocator plugin's PositionChangedCallback: told each new position.
package positioning

import android.location.Location

interface LocationListener {
    fun onLocation(location: Location?)
}
