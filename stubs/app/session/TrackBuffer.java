// Stands in for an unidentified JCodec muxer-track helper: ChunkWriter creates one (no-arg) and never reads it.
package app.session;

public final class TrackBuffer {
}
