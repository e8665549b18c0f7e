/*
 * Runs one pass of surface-target collection as a coroutine body for a ScreenCapturer. It calls
 * the owner's collectSurfaceTargets with the captured list, a ViewTreeCollector wrapped around a
 * fresh Telemetry, and a SurfaceFunction2 bound to the same owner. The body returns at once, with
 * no suspension point of its own.
 */
package app.capture2;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;
import app.telemetry.Telemetry;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class CollectCaptureViews extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ArrayList list;
    public final ScreenCapturer owner;

    public CollectCaptureViews(ScreenCapturer owner2, ArrayList arrayList, Continuation continuation) {
        super(2, continuation);
        this.owner = owner2;
        this.list = arrayList;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each coroutine start gets a new instance that shares the same owner and list.
        return new CollectCaptureViews(this.owner, this.list, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // The scope argument is only used for typing; the body starts with Unit as its resume
        // value.
        return ((CollectCaptureViews) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // If the coroutine was resumed with a failure, that failure is rethrown here before any
        // work starts.
        ResultKt.throwOnFailure(obj);
        Telemetry telemetry = new Telemetry(9);
        return owner.collectSurfaceTargets(list, (Function1) new ViewTreeCollector(0, telemetry), (Function2) new SurfaceFunction2(0, owner));
    }
}
