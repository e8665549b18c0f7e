// Stands in for an unidentified class: only the type of SampleTableParser.track, a field nothing reads or sets.
package app.session;

public final class TrackInfo {
}
