package app.network

import okhttp3.OkHttpClient

/** Holds the HTTP client the verification request goes through. */
class NetworkClient(val client: OkHttpClient)
