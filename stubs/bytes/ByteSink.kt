// Stands in for OpenTelemetry's proto serializer output.
package bytes

interface ByteSink {
    fun write(value: UnknownFields)
    fun writeByte(value: Int)
}
