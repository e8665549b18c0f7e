// Stand-in for kotlinx.serialization SerialDescriptor.
package descriptors

interface Descriptor {
    val serialName: String
}
