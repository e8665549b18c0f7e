/*
 * Declares one suspending handler for an Activity and a possibly null Intent, in Kotlin's suspend
 * calling form with a trailing Continuation.
 */
package app.push2;

import android.app.Activity;
import android.content.Intent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.coroutines.Continuation;

public interface PushIntentHandler {
    @Nullable
    Object handleHMSNotificationOpenIntent(@NotNull Activity activity, @Nullable Intent intent, @NotNull Continuation $completion);
}
