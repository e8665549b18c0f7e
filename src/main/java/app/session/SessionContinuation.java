/*
 * Continuation frame for ScreenCaptureManager.captureScreenshot that stores the capture manager,
 * pending items, the last resumed result and a state label. On resume it calls that static method
 * again, passing nulls and false for the other arguments and itself as the continuation.
 */
package app.session;

import java.util.List;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SessionContinuation extends ContinuationImpl {

    public List pendingItems;

    public Object result;

    public int label;

    public final ScreenCaptureManager captureManager;

    public SessionContinuation(ScreenCaptureManager manager, ContinuationImpl child) {
        super(child);
        this.captureManager = manager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit and keeps the low bits, so label 2 becomes 0x80000002.
        this.label |= Integer.MIN_VALUE;
        return ScreenCaptureManager.captureScreenshot(this.captureManager, null, null, null, null, null, false, this);
    }
}
