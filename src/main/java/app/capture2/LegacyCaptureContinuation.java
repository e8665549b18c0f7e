/*
 * Resumes a suspended LegacyViewCapturer.capture call and wraps a finished value into a
 * kotlin.Result. It also provides the boxResult helper that the other capture continuations use.
 */
package app.capture2;

import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.Result;

public final class LegacyCaptureContinuation extends ContinuationImpl {
    public Object received;
    public final LegacyViewCapturer owner;
    public int state;

    public LegacyCaptureContinuation(LegacyViewCapturer owner2, ContinuationImpl continuationCallback) {
        super(continuationCallback);
        this.owner = owner2;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.received = obj;
        this.state |= Integer.MIN_VALUE;
        Object capture = owner.capture(null, null, this);
        if (capture == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return capture;
        }
        return boxResult(capture);
    }

    /**
     * Calls Result's static box-impl method through reflection to wrap the value. Any reflection
     * failure becomes an IllegalStateException, so callers never see a checked exception.
     */
    public static Object boxResult(Object value) {
        try {
            return Result.class.getMethod("box-impl", Object.class).invoke(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
