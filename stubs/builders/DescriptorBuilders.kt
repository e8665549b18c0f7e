// Stand-in for kotlinx.serialization buildSerialDescriptor (builds a descriptor of a name, kind and type parameters).
package builders

import descriptors.Descriptor
import descriptors.DescriptorImpl
import descriptors.DescriptorKind
import lambdas.ActionFunction

object DescriptorBuilders {
    @JvmStatic
    fun buildDescriptor(
        serialName: String,
        kind: DescriptorKind,
        typeParameters: Array<Descriptor?>,
        action: ActionFunction
    ): Descriptor = DescriptorImpl(serialName, kind, typeParameters)
}
