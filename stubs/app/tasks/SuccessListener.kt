// Stand-in for the success callback the geolocator plugin registers on a location request.
package app.tasks

interface SuccessListener {
    fun onLocationResult(o: Any?)
}
