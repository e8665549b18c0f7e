/*
 * Resumption state for SessionLifecycle.verificationFailed. On resume, invokeSuspend keeps the
 * value in result and sets the sign bit of stateFlags. It then calls verificationFailed again with
 * three null arguments and this object, whose fields carry the saved values.
 */
package app.session;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeContinuation extends ContinuationImpl {
    public Dispatcher scope;
    public SessionLifecycle source;
    public int stateFlags;
    public String id;
    public String name;
    public FailureReason session;
	public Object result;

    public final SessionLifecycle owner;

	public ResumeContinuation(SessionLifecycle instance, ContinuationImpl completion) {
		super(completion);
		this.owner = instance;
	}

	public final Object invokeSuspend(Object value) {
		this.result = value;
    	this.stateFlags |= Integer.MIN_VALUE;
    	return this.owner.verificationFailed(null, null, null, this);
	}
}
