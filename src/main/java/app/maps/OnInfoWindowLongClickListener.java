package app.maps;

import com.google.android.gms.maps.model.Marker;

/**
 * This listener is invoked when the user long clicks on a marker's info window.
 */
public interface OnInfoWindowLongClickListener {
    /**
     * Called when the user long clicks on a marker's info window.
     *
     * @param marker The marker
     */
    void onInfoWindowLongClick(Marker marker);
}
