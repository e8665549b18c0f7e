// Stand-in for kotlinx.serialization SerialDescriptorImpl (a built descriptor with its type parameters).
package descriptors

class DescriptorImpl(
    override val serialName: String,
    @JvmField val kind: DescriptorKind,
    @JvmField val typeParameters: Array<Descriptor?>
) : Descriptor
