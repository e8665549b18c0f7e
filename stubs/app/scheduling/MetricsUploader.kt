// Stand-in for Google datatransport's uploader: holds the event store whose metrics it resets.
package app.scheduling

class MetricsUploader(@JvmField val eventStore: Any)
