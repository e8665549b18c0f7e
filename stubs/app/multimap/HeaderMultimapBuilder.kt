// Stand-in for Guava's ImmutableListMultimap.Builder as media3's RtspHeaders.Builder uses it (the entry map, made on first use).
package app.multimap

class HeaderMultimapBuilder {
    @JvmField
    var entries: Any? = null
}
