// Stand-in for the geolocator plugin's LocationMapper: a Location as the map the Dart side reads.
package support

import android.location.Location

object LocationMapper {
    @JvmStatic
    fun toMap(location: Location?): Map<String, Any?>? = location?.let {
        mapOf(
            "latitude" to it.latitude,
            "longitude" to it.longitude,
            "timestamp" to it.time,
            "altitude" to it.altitude,
            "accuracy" to it.accuracy.toDouble(),
            "heading" to it.bearing.toDouble(),
            "speed" to it.speed.toDouble(),
            "is_mocked" to it.isMock,
        )
    }
}
