/*
 * Resumes CaptureSession.captureBounds after a suspension, storing the resumed result and
 * re-entering the method with this continuation.
 */
package app.capture;

import app.capture2.LegacyCaptureContinuation;
import com.google.android.material.datepicker.CaptureSession;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.internal.IntCompanionObject;

public final class BoundsCaptureContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final CaptureSession picker;

    public BoundsCaptureContinuation(CaptureSession session, ContinuationImpl continuationCallback) {
        super(continuationCallback);
        this.picker = session;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= IntCompanionObject.MIN_VALUE;
        Object value = this.picker.captureBounds(null, this);
        // If the call suspends again, the COROUTINE_SUSPENDED marker must go back unchanged so the
        // caller waits; only a finished value is passed through
        // LegacyCaptureContinuation.boxResult.
        if (value == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return value;
        }
        return LegacyCaptureContinuation.boxResult(value);
    }
}
