package app.session

/** Connectivity at the time a verification context is built. */
enum class NetworkState { CONNECTED, METERED, DISCONNECTED }
