// Stands in for google_maps_flutter's GroundOverlaySink.
package mapsink

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

interface GroundOverlaySink {
    fun setImage(image: BitmapDescriptor)
    fun setVisible(visibility: Boolean)
    fun setZIndex(zIndex: Float)
    fun setTransparency(transparency: Float)
    fun setAnchor(x: Float, y: Float)
    fun setPositionFromBounds(bounds: LatLngBounds)
    fun setBearing(bearing: Float)
    fun setClickable(clickable: Boolean)
    fun setPosition(location: LatLng, width: Float?, height: Float?)
}
