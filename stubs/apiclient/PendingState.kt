// Stands in for Play services base's connecting state of GoogleApiClient.
package apiclient

import java.util.concurrent.locks.Lock

open class PendingState(
    @JvmField val manager: ConnectionManager,
    @JvmField val clientSettings: Any?,
    @JvmField val apiFlags: Any?,
    @JvmField val availability: Any?,
    @JvmField val clientBuilder: Any?,
    @JvmField val lock: Lock,
    @JvmField val context: Any?
) : ClientState {
    open fun begin() {}
    override fun execute(call: apicalls.ApiCall): apicalls.ApiCall = call
    override fun resetState() {}
    override fun disconnectClients() {}
    override fun onConnected(hint: android.os.Bundle?) {}
    override fun onConnectionSuspended(cause: Int) {}
    override fun disconnect(): Boolean = true
    override fun onApiConnectionFailed(result: com.google.android.gms.common.ConnectionResult, api: apis.ApiDescriptor, optional: Boolean) {}
}
