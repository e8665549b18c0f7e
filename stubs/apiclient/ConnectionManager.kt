// Stands in for Play services base's GoogleApiClient state manager (zabe): lock, state and clients.
package apiclient

import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

open class ConnectionManager {
    @JvmField val lock: Lock = ReentrantLock()
    @JvmField val stateChanged: Condition = lock.newCondition()
    lateinit var state: PendingState
    @JvmField var clientSettings: Any? = null
    @JvmField var apiFlags: Any? = null
    @JvmField var availability: Any? = null
    @JvmField var clientBuilder: Any? = null
    @JvmField var context: Any? = null
    @JvmField val clients: MutableMap<Any?, apis.ApiClient> = HashMap()
    @JvmField var apiClient: ApiClientImpl = ApiClientImpl()

    class ApiClientImpl {
        @JvmField var pendingScopes: Set<Any?> = emptySet()
    }
}
