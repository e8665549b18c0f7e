/*
 * Grabs the current frame of a SurfaceView as a bitmap, run as a coroutine body. Only a
 * FlutterSurfaceView with an attached renderer that is displaying Flutter UI can produce a bitmap.
 * The renderer's bitmap is copied into an immutable ARGB_8888 bitmap, and in every other case,
 * including any exception, the result is null.
 */
package app.capture2;

import android.graphics.Bitmap;
import android.view.SurfaceView;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;
import io.flutter.embedding.android.FlutterSurfaceView;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class SurfaceBitmapCapture extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SurfaceView surface;

    public SurfaceBitmapCapture(SurfaceView surfaceView, Continuation continuation) {
        super(2, continuation);
        this.surface = surfaceView;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SurfaceBitmapCapture(this.surface, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((SurfaceBitmapCapture) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Bitmap bitmap;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        Bitmap bitmap2 = null;
        try {
            SurfaceView surfaceView = this.surface;
            // Any SurfaceView that is not a FlutterSurfaceView falls straight through to the null
            // result.
            FlutterSurfaceView flutterSurfaceView = surfaceView instanceof FlutterSurfaceView ? (FlutterSurfaceView) surfaceView : null;
            if (flutterSurfaceView != null) {
                FlutterRenderer attachedRenderer = flutterSurfaceView.getAttachedRenderer();
                // All three checks must pass: a renderer is attached, it is showing Flutter UI,
                // and it returns a bitmap.
                if (attachedRenderer != null && attachedRenderer.isDisplayingFlutterUi() && (bitmap = attachedRenderer.getBitmap()) != null) {
                    // Copying gives the caller a separate, immutable bitmap in a fixed ARGB_8888
                    // config, whatever config the renderer used.
                    bitmap2 = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                }
            }
        } catch (Exception unused) {
        }
        return bitmap2;
    }
}
