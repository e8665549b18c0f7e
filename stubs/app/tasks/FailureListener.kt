// Stand-in for the failure callback the geolocator plugin registers on a location request.
package app.tasks

interface FailureListener {
    fun onGeolocationFailure(e: Exception)
}
