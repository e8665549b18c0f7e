// Stand-in for kotlinx.serialization SerialKind (the kinds used here).
package descriptors

enum class DescriptorKind { OBJECT }
