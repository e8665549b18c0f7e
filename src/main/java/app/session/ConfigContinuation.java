/*
 * Resumption state for SessionStopper.resolveStop. When the awaited work completes,
 * ContinuationImpl calls invokeSuspend. That stores the outcome in result and calls resolveStop
 * again with placeholder arguments and this object, so the call can pick up its saved state from
 * these fields.
 */
package app.session;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ConfigContinuation extends ContinuationImpl {
    public String name;
    public boolean flagA;
    public boolean flagB;
    public int stateFlags;
    public SessionStopper owner;

    public Object argA;
    public Object argB;
	public SessionStopListener state;
	public Object result;
    public final SessionStopper scope;

	public ConfigContinuation(SessionStopper instance, ContinuationImpl completion) {
		super(completion);
		this.scope = instance;
	}

	public final Object invokeSuspend(Object value) {
		this.result = value;
    	// OR-ing in Integer.MIN_VALUE sets only the sign bit and leaves the lower bits of
    	// stateFlags unchanged.
    	this.stateFlags |= Integer.MIN_VALUE;
    	return this.scope.resolveStop(null, null, false, null, false, null, this);
	}
}
