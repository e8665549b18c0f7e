/*
 * Runs a single activity capture as a two-argument coroutine body: create copies the captor and
 * holder into a new instance for the given continuation, and invokeSuspend hands the holder's
 * activity to the captor and returns its result unchanged. Nothing in the body suspends, so the
 * whole run completes in one step.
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

public final class ActivityCaptureRunner extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ActivityCaptor captor;
    public final FrameCaptureRequest holder;

    public ActivityCaptureRunner(ActivityCaptor activityCaptor, FrameCaptureRequest activityHolder, Continuation continuation) {
        super(2, continuation);
        this.captor = activityCaptor;
        this.holder = activityHolder;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ActivityCaptureRunner(this.captor, this.holder, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Both casts fail with ClassCastException unless the arguments are a CoroutineScope and a
        // Continuation.
        return ((ActivityCaptureRunner) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows a failed resume result before any capture starts.
        ResultKt.throwOnFailure(obj);
        return this.captor.capture(this.holder.getActivity());
    }
}
