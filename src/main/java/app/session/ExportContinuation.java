/*
 * Resumption state for SessionStopper.awaitStop. On resume, invokeSuspend stores the value in
 * result and sets the sign bit of stateFlags. It then calls awaitStop again with a null argument
 * and this object, whose fields carry the saved state.
 */
package app.session;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ExportContinuation extends ContinuationImpl {
    public int stateFlags;
    public SessionStopper owner;
    public String name;
    public Mutex config;
	public Object result;
    public final SessionStopper scope;

	public ExportContinuation(SessionStopper instance, ContinuationImpl completion) {
		super(completion);
		this.scope = instance;
	}

	public final Object invokeSuspend(Object value) {
		this.result = value;
    	this.stateFlags |= Integer.MIN_VALUE;
    	return this.scope.awaitStop(null, this);
	}
}
