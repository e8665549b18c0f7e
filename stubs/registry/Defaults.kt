// Stand-in for a part of an unidentified serializer-client builder library (its default registry).
package registry

object Defaults {
    @JvmStatic
    fun getDefault(): Any = this
}
