// Stand-in for media3's MediaSourceEventListener.EventDispatcher (window index and media period id).
package dispatcher

class EventDispatcher(@JvmField val windowIndex: Int, @JvmField val mediaPeriodId: Any?)
