package app.session

/** Network condition sent with a verification. */
enum class NetworkState {
    CONNECTED,
    METERED,
    DISCONNECTED,
}
