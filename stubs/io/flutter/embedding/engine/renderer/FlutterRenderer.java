// Stand-in for Flutter's FlutterRenderer (the Flutter embedding is not served on Maven Central): whether Flutter UI shows, and a bitmap of it.
package io.flutter.embedding.engine.renderer;

import android.graphics.Bitmap;

public class FlutterRenderer {
    private boolean isDisplayingFlutterUi;

    public boolean isDisplayingFlutterUi() {
        return isDisplayingFlutterUi;
    }

    public Bitmap getBitmap() {
        // This always gives null, whereas Flutter's returns a bitmap of the rendered frame.
        return null;
    }
}
