/*
 * Keeps the suspended state of OcclusionRenderer.drawKeyboardOverlay, with fields for the
 * renderer, view, canvas and holder, and resumes by calling that method again with this
 * continuation.
 */
package app.capture;

import android.graphics.Canvas;
import android.view.View;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.IntCompanionObject;
import screen.occlusion.OcclusionRenderer;

public final class ViewCaptureContinuation extends ContinuationImpl {
    public int label;
    public OcclusionRenderer occlusionRenderer;
    public View asView;
    public Canvas asCanvas;
    public ActivityHolder containerState;
    public Object result;
    public final OcclusionRenderer captureSource;

    public ViewCaptureContinuation(OcclusionRenderer occlusionRenderer, ContinuationImpl continuationCallback) {
        super(continuationCallback);
        this.captureSource = occlusionRenderer;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= IntCompanionObject.MIN_VALUE;
        // Both inputs are null, so the resumed call receives only this continuation and the result
        // stored in it.
        return this.captureSource.drawKeyboardOverlay(null, null, this);
    }
}
