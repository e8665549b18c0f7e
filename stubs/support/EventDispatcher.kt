// Stands in for media3's VideoRendererEventListener.EventDispatcher.
package support

open class EventDispatcher(@JvmField val handler: Any?, @JvmField val listener: Any?)
