// Stands in for Play services base's GoogleApiClient connection-state interface (zabf) with the members the merged class overrides.
package apiclient

import android.os.Bundle
import apicalls.ApiCall
import apis.ApiDescriptor
import com.google.android.gms.common.ConnectionResult

interface ClientState {
    fun execute(call: ApiCall): ApiCall
    fun resetState()
    fun disconnectClients()
    fun onConnected(hint: Bundle?)
    fun onConnectionSuspended(cause: Int)
    fun disconnect(): Boolean
    fun onApiConnectionFailed(result: ConnectionResult, api: ApiDescriptor, optional: Boolean)
}
