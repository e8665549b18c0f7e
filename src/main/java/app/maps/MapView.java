package app.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.StrictMode;
import android.os.StrictMode.ThreadPolicy;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMapOptions;

import app.dynamic.CreateOperation;
import app.internal.ViewDelegateProxy;
import app.lifecycle.MapLifecycleDelegate;
import app.model.RemoteCallException;
import app.proxy.BaseProxy;

/**
 * Map view that defers its work to a MapViewDelegate; the delegate is created in the constructor,
 * so it is never null.
 */
public final class MapView extends FrameLayout {

    public final MapViewDelegate delegate;

    /**
     * Creates a map view without options.
     *
     * @param context The context in which the map view is displayed.
     */
    public MapView(Context context) {

        super(context);

        delegate = new MapViewDelegate(this, context, null);

        // Marks the view clickable so that touch events reach it.
        setClickable(true);

    }

    /**
     * Creates a map view with the given options.
     *
     * @param context The context in which the map view is displayed.
     * @param opts    Configuration to apply to the MapView.
     */
    public MapView(Context context, GoogleMapOptions opts) {

        super(context);

        delegate = new MapViewDelegate(this, context, opts);

        setClickable(true);

    }

    /**
     * Creates the underlying delegate from the saved state.
     *
     * @param savedInstanceState the saved state, may be null
     */
    public final void onCreate(Bundle savedInstanceState) {

        // Relax the thread policy while the delegate is created.
        final ThreadPolicy policy = StrictMode.getThreadPolicy();
        // Keep the caller's policy so it can be put back exactly as it was.
        final ThreadPolicy origPolicy = policy;
        // Start from the current policy and permit everything, so only the restrictions are lifted
        // during creation.
        final ThreadPolicy newPolicy = new ThreadPolicy.Builder(origPolicy).permitAll().build();

        StrictMode.setThreadPolicy(newPolicy);

        // The finally block puts the original policy back even if creation throws.
        try {

            delegate.runWhenReady(savedInstanceState, new CreateOperation(delegate, savedInstanceState));

            // Creation may not yield a lifecycle delegate; the view then shows an unavailable
            // message instead of a map.
            if (delegate.lifecycleDelegate == null) {
                MapViewDelegate.showUnavailableMessage(this);
            }

        } finally {
            StrictMode.setThreadPolicy(origPolicy);
        }

    }

    /**
     * Forwards transaction 5 to the view delegate, or drops the lifecycle
     * state to 1 when no delegate exists yet.
     */
    public final void onDestroy() {
        // Before creation has produced a lifecycle delegate this is null, and only the delegate's
        // state is lowered.
        MapLifecycleDelegate lifecycleDelegate = (MapLifecycleDelegate) delegate.lifecycleDelegate;
        if (lifecycleDelegate != null) {
            try {
                BaseProxy viewDelegate = (ViewDelegateProxy) lifecycleDelegate.viewDelegate;
                // Return after forwarding so the state drop below runs only when no lifecycle
                // delegate exists.
                viewDelegate.sendRequest(viewDelegate.obtainRequest(), 5);
                return;
            } catch (RemoteException e) {
                // The remote failure is rethrown unchecked, so onDestroy declares no checked
                // exception.
                throw new RemoteCallException(e);
            }
        }
        delegate.dropToState(1);
    }

}
