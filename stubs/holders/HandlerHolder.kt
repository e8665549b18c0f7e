// Stands in for the Flutter embedding's accessibility-channel holder (messenger side and bridge handler).
package holders

class HandlerHolder(@JvmField val first: Any?, @JvmField val second: Any?, @JvmField var handler: Any?)
