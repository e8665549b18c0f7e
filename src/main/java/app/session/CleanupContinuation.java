/*
 * Continuation frame for SessionManager.requestSessionStart that keeps the manager, the last
 * resumed result and a state label, and re-enters that method with itself on resume.
 */
package app.session;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CleanupContinuation extends ContinuationImpl {

    public SessionManager savedManager;

    public Object result;

    public int label;

    public final SessionManager owner;

    public CleanupContinuation(SessionManager sessionManager, ContinuationImpl child) {
        super(child);
        this.owner = sessionManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit and keeps the low bits, so label 1 becomes 0x80000001.
        this.label |= Integer.MIN_VALUE;
        return this.owner.requestSessionStart(null, this);
    }
}
