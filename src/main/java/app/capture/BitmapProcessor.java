package app.capture;

import android.graphics.Bitmap;

import kotlin.coroutines.Continuation;

/**
 * Suspending bitmap capture for an activity; the return value may be the suspension marker or a
 * result.
 */
public interface BitmapProcessor {
    Object capture(ActivityHolder activityHolder, Bitmap bitmap, Continuation continuation);
}
