// Stand-in for the geolocator plugin's location client as its settings check's success step uses it: it starts updates with its pending request.
package app.geolocation

interface LocationRequester {
    val pendingRequest: Any?
    fun startUpdates(request: Any?)
}
