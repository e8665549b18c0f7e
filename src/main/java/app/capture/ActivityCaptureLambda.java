/*
 * Wraps one activity capture as a two-argument coroutine body: invoke builds a fresh copy bound to
 * the given continuation through create, then runs invokeSuspend, which passes the activity held
 * by the request to the captor and returns whatever capture yields. The body has no suspension
 * point, so it finishes in one step.
 */
package app.capture;

import captor.ActivityCaptor;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.ResultKt;

public final class ActivityCaptureLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ActivityCaptor captor;
    public final FrameCaptureRequest activityHolder;

    public ActivityCaptureLambda(ActivityCaptor captor, FrameCaptureRequest activityHolder, Continuation continuation) {
        super(2, continuation);
        this.captor = captor;
        this.activityHolder = activityHolder;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ActivityCaptureLambda(this.captor, this.activityHolder, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The first argument must be a CoroutineScope and the second a Continuation, or the casts
        // throw ClassCastException.
        return ((ActivityCaptureLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed incoming result is rethrown here, so the captor is never reached after a failed
        // resume.
        ResultKt.throwOnFailure(obj);
        return this.captor.capture(this.activityHolder.getActivity());
    }
}
