/*
 * A marker interface for map state, plus a holder whose only field is private and has no accessor.
 */
package app.mapview

/** A captured map view's state, as the map-ready proxy handler sees it. */
interface MapState

/** Holds the map object that the map-ready callback delivers (written by reflection into [googleMap]). */
class MapStateHolder : MapState {
    private var googleMap: Any? = null
}
