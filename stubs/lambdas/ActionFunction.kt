// Stand-in for the kotlinx.serialization descriptor builder action (a lambda over ClassSerialDescriptorBuilder).
package lambdas

class ActionFunction(@JvmField val kind: Int, @JvmField val target: Any?)
