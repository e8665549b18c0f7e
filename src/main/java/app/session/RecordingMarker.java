/*
 * Empty interface that declares no methods and can serve as a type tag.
 */
package app.session;

public interface RecordingMarker {
}
