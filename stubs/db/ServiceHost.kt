// Stands in for an unidentified library's service host with a worker to shut down.
package db

import future.Promise

open class ServiceHost(@JvmField val worker: Worker) {
    @JvmField var active: Boolean = true

    interface Worker {
        fun shutdown(): Promise
    }
}
