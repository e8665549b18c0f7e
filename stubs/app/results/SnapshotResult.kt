// Stand-in for google_maps_flutter's Pigeon Result<ByteArray>: where a map snapshot's PNG bytes or its error go.
package app.results

interface SnapshotResult {
    fun success(result: ByteArray)
    fun sendError(error: Throwable)
}
