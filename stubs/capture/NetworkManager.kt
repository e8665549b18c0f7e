// Stands in for the Flutter accessibility channel's messenger side held by the merged adapter (kind 19).
package capture

open class NetworkManager
