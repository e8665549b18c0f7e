/*
 * Resumption state for InternalWorker.doWork. On resume, invokeSuspend keeps the value in result,
 * sets the sign bit of stateFlags and re-enters doWork with this object.
 */
package app.session;

import com.uxcam.internals.InternalWorker;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProcessWorkContinuation extends ContinuationImpl {
	public Object result;
	public int stateFlags;
	public final InternalWorker worker;

	public ProcessWorkContinuation(InternalWorker worker, Continuation completion) {
		super(completion);
        this.worker = worker;
	}

	public final Object invokeSuspend(Object value) {
		this.result = value;
        stateFlags |= Integer.MIN_VALUE;
        return worker.doWork(this);
	}
}
