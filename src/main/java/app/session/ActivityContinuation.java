/*
 * Holds the resume point and saved locals of SessionController2.verifyActivitySession while it is
 * suspended, and re-enters that method when it is resumed.
 */
package app.session;

import android.app.Activity;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * A {@link ContinuationCallback} that preserves the parameters of {@link SessionController2#verifyActivitySession}
 * across a suspension.
 */
public final class ActivityContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final SessionController2 owner;
    public SessionController2 state;
    public Activity activity;
    public SessionContext sheet;

    public ActivityContinuation(SessionController2 controller, ContinuationImpl completion) {
        super(completion);
        this.owner = controller;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of label before re-entering; the activity and context arguments are
        // passed as null, so the resumed call must take them from the fields saved here.
        this.label |= Integer.MIN_VALUE;
        return SessionController2.verifyActivitySession(this.owner, null, null, this);
    }
}
