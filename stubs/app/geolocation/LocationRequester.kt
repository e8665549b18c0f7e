// Stand-in for the geolocator plugin's location client: restarts updates with its pending request.
package app.geolocation

interface LocationRequester {
    val pendingRequest: Any?
    fun startUpdates(request: Any?)
}
