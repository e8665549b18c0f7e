package app.session

/** The frame delivery of one orchestrated capture, handed to the marker pipeline's sinks: its orchestrator and request. */
class StartCallback(@JvmField val orchestrator: Any?, @JvmField val request: Any?)
