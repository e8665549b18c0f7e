// Stand-in for kotlinx.serialization.internal.ObjectSerializer (the serializer of an object such as kotlin.Unit).
package serial

class ObjectSerializer(@JvmField val serialName: String, @JvmField val objectInstance: Any)
