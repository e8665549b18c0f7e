/*
 * Binder stub that adapts one of eight listener kinds to incoming map transactions. Each
 * constructor passes an interface descriptor and 6 to BaseStub, stores the listener, and sets a
 * type tag from 0 to 7. onTransact switches on that tag and checks the transaction code. It then
 * reads the arguments from the parcel, most often a marker binder wrapped in a new Marker, checks
 * for leftover data, calls the listener, and writes a no-exception header plus any result to
 * reply.
 */
package app.maps;

import app.binder.BaseStub;

import app.bridge.NativeEventRouter;

import app.controller.CameraIdleForwarder;
import app.controller.InfoWindowController;

import app.core.ComponentHolder;

import app.dynamic.ObjectHolder;
import app.dynamic.RemoteObject;

import app.internal.GoogleMapDelegateProxy;

import app.markers.MarkerEntry;

import app.model.Marker;

import app.remote.MarkerDelegate;
import app.remote.MarkerDelegateStub;
import app.remote.ParcelHelper;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import java.util.HashMap;

public final class MapListenerStub extends BaseStub {

    /**
     * Holds the listener given to the constructor; onTransact casts it to the type matching
     * `type`, so the two are always set as a pair and never change.
     */
    public final Object listener;
    /**
     * Tag that selects the branch in onTransact: 0 marker click, 1 map ready, 2 marker drag, 3
     * info window click, 4 info window long click, 5 info window adapter, 6 snapshot, 7 camera
     * idle.
     */
    public final int type;

    public MapListenerStub(CameraIdleForwarder listener) {
        // Type 7 has no case of its own, so its transactions reach the default branch of
        // onTransact.
        super("com.google.android.gms.maps.internal.IOnCameraIdleListener", 6);
        type = 7;
        this.listener = listener;
    }

    public MapListenerStub(OnMarkerClickListener listener) {
        super("com.google.android.gms.maps.internal.IOnMarkerClickListener", 6);
        type = 0;
        this.listener = listener;
    }

    public MapListenerStub(OnMapReadyCallback listener) {
        super("com.google.android.gms.maps.internal.IOnMapReadyCallback", 6);
        type = 1;
        this.listener = listener;
    }

    public MapListenerStub(OnMarkerDragListener listener) {
        super("com.google.android.gms.maps.internal.IOnMarkerDragListener", 6);
        type = 2;
        this.listener = listener;
    }

    public MapListenerStub(OnInfoWindowClickListener listener) {
        super("com.google.android.gms.maps.internal.IOnInfoWindowClickListener", 6);
        type = 3;
        this.listener = listener;
    }

    public MapListenerStub(OnInfoWindowLongClickListener listener) {
        super("com.google.android.gms.maps.internal.IOnInfoWindowLongClickListener", 6);
        type = 4;
        this.listener = listener;
    }

    public MapListenerStub(InfoWindowController listener) {
        super("com.google.android.gms.maps.internal.IInfoWindowAdapter", 6);
        type = 5;
        this.listener = listener;
    }

    public MapListenerStub(NativeEventRouter listener) {
        super("com.google.android.gms.maps.internal.ISnapshotReadyCallback", 6);
        type = 6;
        this.listener = listener;
    }

    /**
     * Returns false when the code is not one this listener kind accepts, before anything is read
     * from data or written to reply.
     */
    @Override
    public final boolean onTransact(
            int code,
            Parcel data,
            Parcel reply
    ) {

        switch (type) {

            case 0: {

                if (code != 1) {
                    return false;
                }

                // The incoming binder is converted to a marker delegate and wrapped in a new
                // Marker before the listener sees it.
                Marker marker = new Marker(MarkerDelegateStub.fromBinder(data.readStrongBinder()));
                // Argument reading finishes and the parcel is checked for leftover data before the
                // listener runs, so the callback only fires after a full read.
                ParcelHelper.enforceNoDataAvail(data);
                boolean booleanResult = ((OnMarkerClickListener) listener).onMarkerClick(marker);

                reply.writeNoException();
                // The boolean result follows the exception header and is encoded as int 1 for true
                // and 0 for false.
                reply.writeInt(booleanResult ? 1 : 0);

                break;

            }

            case 1: {

                if (code != 1) {
                    return false;
                }

                IBinder binder = data.readStrongBinder();
                GoogleMapDelegateProxy mapDelegate;
                // A null binder gives a null delegate, and a ComponentHolder around it is still
                // passed to onMapReady.
                if (binder == null) {
                    mapDelegate = null;
                } else {
                    // A local interface that is already a GoogleMapDelegateProxy is reused; any
                    // other binder is wrapped in a new proxy with the same descriptor and 4.
                    IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.maps.internal.IGoogleMapDelegate");
                    mapDelegate = localInterface instanceof GoogleMapDelegateProxy ? (GoogleMapDelegateProxy) localInterface
                            : new GoogleMapDelegateProxy(binder, "com.google.android.gms.maps.internal.IGoogleMapDelegate", 4);
                }
                ParcelHelper.enforceNoDataAvail(data);
                ComponentHolder map = new ComponentHolder(mapDelegate);
                ((OnMapReadyCallback) listener).onMapReady(map);

                reply.writeNoException();

                break;

            }

            case 2: {

                // Codes 1, 2 and 3 map to drag start, drag and drag end; each reads one marker
                // binder in the same way.
                if (code == 1) {

                    Marker marker = new Marker(MarkerDelegateStub.fromBinder(data.readStrongBinder()));
                    ParcelHelper.enforceNoDataAvail(data);

                    ((OnMarkerDragListener) listener).onMarkerDragStart(marker);

                } else if (code == 2) {

                    Marker marker = new Marker(MarkerDelegateStub.fromBinder(data.readStrongBinder()));
                    ParcelHelper.enforceNoDataAvail(data);

                    ((OnMarkerDragListener) listener).onMarkerDrag(marker);

                } else if (code == 3) {

                    Marker marker = new Marker(MarkerDelegateStub.fromBinder(data.readStrongBinder()));
                    ParcelHelper.enforceNoDataAvail(data);

                    ((OnMarkerDragListener) listener).onMarkerDragEnd(marker);

                } else {
                    // An unrecognised drag code returns before the reply header is written.
                    return false;
                }

                reply.writeNoException();

                break;

            }

            case 3: {

                if (code != 1) {
                    return false;
                }

                Marker marker = new Marker(MarkerDelegateStub.fromBinder(data.readStrongBinder()));
                ParcelHelper.enforceNoDataAvail(data);

                ((OnInfoWindowClickListener) listener).onInfoWindowClick(marker);

                reply.writeNoException();

                break;

            }

            case 4: {

                if (code != 1) {
                    return false;
                }

                Marker marker = new Marker(MarkerDelegateStub.fromBinder(data.readStrongBinder()));
                ParcelHelper.enforceNoDataAvail(data);

                ((OnInfoWindowLongClickListener) listener).onInfoWindowLongClick(marker);

                reply.writeNoException();

                break;

            }

            case 5: {

                // The controller's entries map is read before the code check, so it is fetched
                // even for codes that are rejected.
                HashMap map = ((InfoWindowController) listener).entries;

                // Codes 1 and 2 each read one marker binder and look up its entry keyed by a new
                // Marker. They reply with the exception header followed by a strong binder for an
                // ObjectHolder.
                if (code == 1) {

                    MarkerDelegate unwrappedMarker = MarkerDelegateStub.fromBinder(data.readStrongBinder());
                    ParcelHelper.enforceNoDataAvail(data);

                    MarkerEntry computedView = (MarkerEntry) map.get(new Marker(unwrappedMarker));
                    ObjectHolder wrappedWindowView = new ObjectHolder(null);

                    reply.writeNoException();
                    ParcelHelper.writeStrongBinder(reply, wrappedWindowView);

                } else if (code == 2) {

                    MarkerDelegate unwrappedMarker = MarkerDelegateStub.fromBinder(data.readStrongBinder());
                    ParcelHelper.enforceNoDataAvail(data);

                    MarkerEntry computedView = (MarkerEntry) map.get(new Marker(unwrappedMarker));
                    ObjectHolder wrappedContentView = new ObjectHolder(null);

                    reply.writeNoException();
                    ParcelHelper.writeStrongBinder(reply, wrappedContentView);

                } else {
                    return false;
                }

                break;

            }

            case 6: {

                NativeEventRouter annotation = (NativeEventRouter) listener;

                // Code 1 carries the bitmap as a parcelable built with Bitmap.CREATOR; code 2
                // carries it as a binder-wrapped object that is unwrapped and cast to Bitmap; both
                // end in onSnapshot.
                if (code == 1) {

                    Bitmap bitmap = (Bitmap) ParcelHelper.createParcelable(
                            data,
                            Bitmap.CREATOR
                    );

                    ParcelHelper.enforceNoDataAvail(data);

                    annotation.onSnapshot(bitmap);

                } else if (code == 2) {

                    RemoteObject unwrappedBitmap = ObjectHolder.fromBinder(data.readStrongBinder());
                    ParcelHelper.enforceNoDataAvail(data);

                    annotation.onSnapshot((Bitmap) ObjectHolder.unwrap(unwrappedBitmap));

                } else {
                    return false;
                }

                reply.writeNoException();

                break;

            }

            default: {

                // Reached by type 7; only code 1, which has no arguments, is accepted.
                if (code != 1) {
                    return false;
                }

                ((OnCameraIdleCallback) listener).onCameraIdle();

                reply.writeNoException();

                break;

            }

        }

        // Every accepted branch breaks to here, so true means the transaction was handled and
        // reply is filled.
        return true;

    }

}
