/*
 * Runs a bitmap save as a two-argument coroutine body: create copies the saver, bitmap, name and
 * callback into a new instance for the given continuation, invoke runs it at once, and
 * invokeSuspend passes the three values to BitmapCallback.invoke and returns Unit. It never
 * suspends, and the callback is only forwarded to the saver, never called here.
 */
package app.capture;

import android.graphics.Bitmap;

import app.session.BitmapCallback;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.ResultKt;

public final class BitmapSaveLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Bitmap bitmap;
    public final Function1 callback;
    public final BitmapCallback saver;
    public final String name;

    public BitmapSaveLambda(BitmapCallback actualSaver, Bitmap bitmap, String outputPath, Function1 callback, Continuation continuation) {
        super(2, continuation);
        this.saver = actualSaver;
        this.bitmap = bitmap;
        // The outputPath argument is stored as name and reaches the saver unchanged.
        this.name = outputPath;
        this.callback = callback;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        Bitmap bitmap = this.bitmap;
        String str = this.name;
        Function1 function1 = this.callback;
        return new BitmapSaveLambda(this.saver, bitmap, str, function1, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((BitmapSaveLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed incoming result is rethrown before the saver is touched.
        ResultKt.throwOnFailure(obj);
        Bitmap bitmap = this.bitmap;
        String str = this.name;
        this.saver.invoke(bitmap, str, this.callback);
        return Unit.INSTANCE;
    }
}
