package app.session

/** What asked for a session start (Manual, or an internal restart): a trigger, the first commit's EventBase. */
abstract class SessionTrigger : EventBase()
