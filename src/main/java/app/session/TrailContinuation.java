/*
 * Resumption state for SessionLifecycle.verificationCompleted. On resume, invokeSuspend keeps the
 * value in result and sets the sign bit of stateFlags. It then calls verificationCompleted again
 * with a null argument and this object, whose fields hold the saved context.
 */
package app.session;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TrailContinuation extends ContinuationImpl {
    public int stateFlags;
    public SessionLifecycle source;
    public SessionContext2 context;
    public Dispatcher scope;
	public Object result;
    public final SessionLifecycle owner;

	public TrailContinuation(SessionLifecycle instance, ContinuationImpl completion) {
		super(completion);
		this.owner = instance;
	}

	public final Object invokeSuspend(Object value) {
		this.result = value;
    	this.stateFlags |= Integer.MIN_VALUE;
    	return this.owner.verificationCompleted(null, this);
	}
}
