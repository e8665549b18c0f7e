/*
 * Holds the suspended state of OcclusionRenderer.collectComposables, with a list field for the
 * method's items, and resumes by calling that method again with this continuation.
 */
package app.capture;

import java.util.ArrayList;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.IntCompanionObject;
import screen.occlusion.OcclusionRenderer;

public final class ListLoadContinuation extends ContinuationImpl {
    public int label;
    public ArrayList items;
    public Object result;
    public final OcclusionRenderer captureSource;

    public ListLoadContinuation(OcclusionRenderer occlusionRenderer, ContinuationImpl continuationCallback) {
        super(continuationCallback);
        this.captureSource = occlusionRenderer;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit of label lets the resumed call tell a resumption from a fresh start.
        this.label |= IntCompanionObject.MIN_VALUE;
        return this.captureSource.collectComposables(null, this);
    }
}
