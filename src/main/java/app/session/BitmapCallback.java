/*
 * Three-argument callback that passes a bitmap and a follow-up function from the calling thread to
 * a waiting one. It stores both in the shared AtomicReferences and then counts down the shared
 * latch, which a thread blocked in await is waiting on.
 */
package app.session;

import android.graphics.Bitmap;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.jvm.functions.Function3;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class BitmapCallback implements Function3 {
    public final AtomicReference callbackRef;
    public final AtomicReference bitmapRef;
    public final CountDownLatch latch;
    public BitmapCallback(AtomicReference bitmapRef, AtomicReference callbackRef, CountDownLatch latch) {
        this.bitmapRef = bitmapRef;
        this.callbackRef = callbackRef;
        this.latch = latch;
    }
    @Override
    public final Object invoke(Object p0, Object p1, Object p2) {
        Bitmap bitmap = (Bitmap) p0;
        String errorCode = (String) p1;
        Function1 callback = (Function1) p2;
        this.bitmapRef.set(bitmap);
        this.callbackRef.set(callback);
        // Counting down only after both sets means a waiter released by this call sees both
        // references already filled.
        this.latch.countDown();
        return Unit.INSTANCE;
    }
}
