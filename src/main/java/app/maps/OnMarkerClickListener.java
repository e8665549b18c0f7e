package app.maps;

import com.google.android.gms.maps.model.Marker;

/**
 * This listener is notified when the user clicks on a marker.
 */
public interface OnMarkerClickListener {

    /**
     * Called when the marker is clicked.
     *
     * @param marker The marker that has been clicked.
     *
     * @return true if the listener has consumed the event; false otherwise.
     */
    boolean onMarkerClick(Marker marker);

}
