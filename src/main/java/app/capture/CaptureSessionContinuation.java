/*
 * Carries the suspended state of CaptureSession.runCaptureSession: the fields give the method room
 * for its canvas, session, job, saved values and holder, and invokeSuspend resumes by calling the
 * static method with the stored source.
 */
package app.capture;

import com.google.android.material.datepicker.CaptureSession;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.IntCompanionObject;

public final class CaptureSessionContinuation extends ContinuationImpl {
    public int label;
    public Object canvas;
    public CaptureSession currentSession;
    public Object mainJob;
    public Object savedState;
    public Object savedValue;
    public ActivityHolder activityHolder;
    public Object result;
    public final CaptureSession source;

    public CaptureSessionContinuation(CaptureSession screenCaptureCoordinator, ContinuationImpl continuationCallback) {
        super(continuationCallback);
        this.source = screenCaptureCoordinator;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= IntCompanionObject.MIN_VALUE;
        // All six inputs are passed as null; the source session and this continuation, with its
        // stored result, are the only values handed over.
        return CaptureSession.runCaptureSession(this.source, null, null, null, null, null, null, this);
    }
}
