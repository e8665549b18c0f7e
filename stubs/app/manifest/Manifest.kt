// Stand-in for media3's SsManifest (a SmoothStreaming manifest: its base URI and root attributes).
package app.manifest

class Manifest(@JvmField val baseUri: String, @JvmField val attributes: Map<String, String>)
