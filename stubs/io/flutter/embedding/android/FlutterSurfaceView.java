// Stand-in for Flutter's FlutterSurfaceView (the Flutter embedding is not served on Maven Central): the surface and the renderer attached to it.
package io.flutter.embedding.android;

import android.content.Context;
import android.view.SurfaceView;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

public class FlutterSurfaceView extends SurfaceView {
    private FlutterRenderer flutterRenderer;

    public FlutterSurfaceView(Context context) {
        super(context);
    }

    /**
     * This is always null, since this stub has no attachToRenderer.
     */
    public FlutterRenderer getAttachedRenderer() {
        return flutterRenderer;
    }
}
