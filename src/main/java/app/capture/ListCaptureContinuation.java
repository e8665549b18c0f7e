/*
 * Keeps the suspended state of OcclusionRenderer.drawViewBasedOcclusions, with fields for the
 * renderer, bounds list, canvas, holder and a string, and resumes by calling that static method
 * again with the stored renderer.
 */
package app.capture;

import android.graphics.Canvas;

import java.util.List;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.IntCompanionObject;
import screen.occlusion.OcclusionRenderer;

public final class ListCaptureContinuation extends ContinuationImpl {
    public int label;
    public OcclusionRenderer occlusionRenderer;
    public List bounds;
    public Canvas asCanvas;
    public ActivityHolder activityHolder;
    public String occludedRects;
    public Object result;
    public final OcclusionRenderer captureSource;

    public ListCaptureContinuation(OcclusionRenderer occlusionRenderer, ContinuationImpl continuationCallback) {
        super(continuationCallback);
        this.captureSource = occlusionRenderer;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= IntCompanionObject.MIN_VALUE;
        // The four inputs are null, so the resumed call gets only the renderer, this continuation
        // and the result stored here.
        return OcclusionRenderer.drawViewBasedOcclusions(this.captureSource, null, null, null, null, this);
    }
}
