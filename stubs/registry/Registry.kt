// Stands in for OneSignal's ServiceBuilder: register(implementation).provides(service) records which class serves which service.
package registry

class Registry {
    /** Service class -> implementation classes registered for it, in order. */
    val services = LinkedHashMap<Class<*>, MutableList<Class<*>>>()

    fun register(implementation: Class<*>): Registration = Registration(implementation)

    inner class Registration(private val implementation: Class<*>) {
        fun provides(service: Class<*>): Registration {
            services.getOrPut(service) { ArrayList() }.add(implementation)
            return this
        }
    }
}
