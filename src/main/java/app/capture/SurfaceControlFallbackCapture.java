/*
 * Implements BitmapProcessor with a capture that always fails: it reports an
 * UnsupportedOperationException to Telemetry under CaptureMethod.SURFACE_CONTROL_EXPERIMENTAL and
 * returns a failure Result value instead of throwing, ignoring the request and bitmap and never
 * suspending.
 */
package app.capture;

import android.graphics.Bitmap;

import kotlin.coroutines.Continuation;
import kotlin.Result;
import kotlin.ResultKt;
import app.telemetry.Telemetry;

public final class SurfaceControlFallbackCapture implements BitmapProcessor {
    @Override
    public final Object capture(FrameCaptureRequest activityHolder, Bitmap bitmap, Continuation continuation) {
        Telemetry.report(CaptureMethod.SURFACE_CONTROL_EXPERIMENTAL, new UnsupportedOperationException("SurfaceControl path disabled by default"));
        Result.Companion companion = Result.Companion;
        return ResultKt.createFailure(new UnsupportedOperationException("SurfaceControl path disabled by default"));
    }
}
