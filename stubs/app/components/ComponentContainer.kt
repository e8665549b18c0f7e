// Stand-in for Firebase's component registry (FirebaseApp.get) as Firebase Messaging's
// notification-open analytics reaches it; no Firebase components exist here, so none is found.
package app.components

class ComponentContainer private constructor() {
    fun <T> get(type: Class<T>): T? = null

    companion object {
        private val instance = ComponentContainer()

        @JvmStatic
        fun getInstance(): ComponentContainer = instance
    }
}
