package app.maps;

import com.google.android.gms.maps.model.Marker;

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
