package app.maps;

import app.core.ComponentHolder;

/**
 * Notified once a map component is available for use.
 */
public interface OnMapReadyCallback {

    /**
     * Called when the map is ready to be used.
     */
    void onMapReady(ComponentHolder map);

}
