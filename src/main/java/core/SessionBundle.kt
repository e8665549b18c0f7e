package core

/** What AppComponent.getSessionController gathers for a session: its fact log, time generator, state owner and recording helper. */
class SessionBundle {
    @JvmField var factLog: Any? = null
    @JvmField var timelineDataViewTimeGenerator: Any? = null
    @JvmField var sessionStateOwner: Any? = null
    @JvmField var recordingHelper: Any? = null
}
