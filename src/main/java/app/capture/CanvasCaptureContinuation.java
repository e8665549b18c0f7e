/*
 * Keeps the suspended state of OcclusionRenderer.captureAndDrawRects; its fields give that method
 * a place for its renderer, frame, canvas and holder, and invokeSuspend resumes by calling the
 * static method again.
 */
package app.capture;

import android.graphics.Canvas;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.IntCompanionObject;
import screen.occlusion.OcclusionRenderer;

public final class CanvasCaptureContinuation extends ContinuationImpl {
    public int label;
    public OcclusionRenderer occlusionRenderer;
    public CapturedFrame capturedContent;
    public Canvas asCanvas;
    public ActivityHolder activityHolder;
    public Object result;
    public final OcclusionRenderer captureAndDrawRects;

    public CanvasCaptureContinuation(OcclusionRenderer occlusionRenderer, ContinuationImpl continuationCallback) {
        super(continuationCallback);
        this.captureAndDrawRects = occlusionRenderer;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= IntCompanionObject.MIN_VALUE;
        // The three inputs are null here, so the resumed call receives only this continuation and
        // the result stored in it.
        return OcclusionRenderer.captureAndDrawRects(this.captureAndDrawRects, null, null, null, this);
    }
}
