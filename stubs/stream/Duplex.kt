// Stand-in for okhttp's RealWebSocket.Streams-like source/sink pair of an exchange.
package stream

interface Duplex {
    fun source(): DataSource
    fun sink(): DataSink
}
