package app.maps;

import app.model.Marker;

/**
 * This listener is invoked when the user clicks on a marker's info window.
 */
public interface OnInfoWindowClickListener {
    /**
     * Called when the user clicks on a marker's info window.
     *
     * @param marker The marker
     */
    void onInfoWindowClick(Marker marker);
}
