// Stand-in for okhttp's ExchangeCodec and its connection's source and sink.
package connection

interface StreamCodec {
    fun connection(): StreamConnection

    interface StreamConnection {
        fun inputSource(): Any?
        fun outputSink(): Any?
    }
}
