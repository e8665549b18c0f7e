// Stand-in for Tink's HmacParameters.HashType and Variant (g SHA1, h SHA224, i SHA256, j SHA384, k SHA512).
package y5

class c_2 private constructor(private val name: String) {
    override fun toString() = name

    companion object {
        @JvmField val g = c_2("SHA1")
        @JvmField val h = c_2("SHA224")
        @JvmField val i = c_2("SHA256")
        @JvmField val j = c_2("SHA384")
        @JvmField val k = c_2("SHA512")
    }
}
