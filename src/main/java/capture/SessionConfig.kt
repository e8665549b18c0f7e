package capture

/** Session clock/config handed to the session guard (kind 24); no members are read here. */
open class SessionConfig
