/*
 * Enumerates the three encoder backends that EncodingTelemetry reports by name.
 */
package app.session;

public enum EncoderBackend {
    MEDIACODEC_SURFACE,
    MEDIACODEC_GL,
    JCODEC
}
