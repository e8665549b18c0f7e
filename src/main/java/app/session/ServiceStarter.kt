package app.session

/** Starts the SDK's services with the session data helper that serves them. */
class ServiceStarter(@JvmField val dataHelper: SessionDataHelper)
