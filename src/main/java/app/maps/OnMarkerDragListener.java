package app.maps;

import com.google.android.gms.maps.model.Marker;

/**
 * This listener is notified when dragging of a marker occurs.
 */
public interface OnMarkerDragListener {

    /**
     * Called during a drag of the marker.
     *
     * @param marker The marker that was dragged.
     */
    void onMarkerDrag(Marker marker);

    /**
     * Called after a drag of the marker has begun.
     *
     * @param marker The marker that was dragged.
     */
    void onMarkerDragStart(Marker marker);

    /**
     * Called after the drag of the marker has ended.
     *
     * @param marker The marker that was dragged.
     */
    void onMarkerDragEnd(Marker marker);

}
