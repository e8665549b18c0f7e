// Stand-in for the location-settings response the geolocator plugin reads (wraps LocationSettingsResult).
package app.location

class LocationResult(@JvmField val result: Any?)
