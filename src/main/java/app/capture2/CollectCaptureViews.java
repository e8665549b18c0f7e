package app.capture2;

import app.coroutines.Continuation;
import app.coroutines.core.CoroutineScope;
import app.coroutines.intrinsics.CoroutineSingletons;
import app.coroutines.jvm.SuspendLambda;
import app.coroutines.results.CoroutineResults;
import app.telemetry.Telemetry;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class CollectCaptureViews extends SuspendLambda implements Function2 {
    public final ArrayList list;
    public final ScreenCapturer owner;

    public CollectCaptureViews(ScreenCapturer owner2, ArrayList arrayList, Continuation continuation) {
        super(2, continuation);
        this.owner = owner2;
        this.list = arrayList;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new CollectCaptureViews(this.owner, this.list, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((CollectCaptureViews) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    /**
     * Captures every view in the list, using a view-tree collector with its own telemetry and a
     * surface handler bound to the same owner.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failure passed in from the previous step is rethrown here.
        CoroutineResults.throwOnFailure(obj);
        Telemetry telemetry = new Telemetry(9);
        return ScreenCapturer.captureViews(owner, list, new ViewTreeCollector(0, telemetry), new SurfaceFunction2(0, owner));
    }
}
