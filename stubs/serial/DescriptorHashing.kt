// Stand-in for kotlinx.serialization's descriptor hashCodeImpl (hash of a descriptor and its type parameters).
package serial

import descriptors.Descriptor

object DescriptorHashing {
    /**
     * Only the serial name and type parameters feed this hash, while kotlinx.serialization's
     * hashCodeImpl also mixes in the element names and kinds.
     */
    @JvmStatic
    fun hashCodeOf(descriptor: Descriptor, typeParameters: Array<Descriptor?>): Int =
        31 * descriptor.serialName.hashCode() + typeParameters.contentHashCode()
}
