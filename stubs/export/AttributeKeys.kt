// Stands in for OpenTelemetry's semantic-convention server attribute keys.
package export

object AttributeKeys {
    @JvmField val serverAddress = "server.address"
    @JvmField val serverPort = "server.port"
}
