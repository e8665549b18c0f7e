// Stand-in for Tink's PrimitiveWrapper: the input class it wraps.
package crypto

interface WrapperEntry {
    fun inputClass(): Class<*>
}
