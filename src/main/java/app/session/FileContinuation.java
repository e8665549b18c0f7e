/*
 * Holds the suspended state of CancelGateway.recordCancelled: its fields keep that method's locals
 * and label across suspension, and invokeSuspend re-enters the method with this object.
 */
package app.session;

import kotlinx.coroutines.sync.Mutex;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FileContinuation extends ContinuationImpl {
    public int label;
    public SessionEndReason name;
    public final CancelGateway owner;
    public CancelGateway path;
    public Mutex processor;
    public Object result;
    public long session;
    public String size;
    public String detail;

    public FileContinuation(CancelGateway owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // ORing in Integer.MIN_VALUE sets only the sign bit; for example, label 2 becomes
        // 0x80000002.
        this.label |= Integer.MIN_VALUE;
        return this.owner.recordCancelled(null, null, null, 0L, this);
    }
}
