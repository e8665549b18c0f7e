// Stand-in for Google datatransport's Uploader (its event store and drop recorder).
package uploader

class EventUploader(@JvmField val store: Any?, @JvmField val dropRecorder: Any?)
