// Stand-in for the service factory's base-URL holder.
package endpoints

object Endpoints {
    @JvmField var primary: String? = null
}
