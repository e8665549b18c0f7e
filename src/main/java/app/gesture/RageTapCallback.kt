package app.gesture

import app.session.TimelineHandler

/** Host of the rage-tap detector: gives it the timeline handler whose gesture listener records the taps. */
internal class RageTapCallback(@JvmField val delegate: TimelineHandler)
