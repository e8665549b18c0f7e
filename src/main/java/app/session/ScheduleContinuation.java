/*
 * Resumption state for SessionController2.awaitSessionRunning. On resume, invokeSuspend stores the
 * value in result and sets the sign bit of stateFlags. It then calls the static method with
 * owner2, 0L and this object, whose fields keep the saved timing values.
 */
package app.session;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ScheduleContinuation extends ContinuationImpl {
    public int stateFlags;
    public SessionController2 owner;
    public long durationMs;
    public long startOffsetMs;
	public Object result;
    public final SessionController2 owner2;

	public ScheduleContinuation(SessionController2 instance, ContinuationImpl completion) {
		super(completion);
		this.owner2 = instance;
	}

	public final Object invokeSuspend(Object value) {
		this.result = value;
    	this.stateFlags |= Integer.MIN_VALUE;
    	return SessionController2.awaitSessionRunning(this.owner2, 0L, this);
	}
}
