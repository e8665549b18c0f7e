// Stand-in for okio's Sink as an okhttp exchange writes it.
package stream

interface DataSink
