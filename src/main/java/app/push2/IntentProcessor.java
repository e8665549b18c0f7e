/*
 * Declares one suspending operation that processes an Intent against a Context, in Kotlin's
 * suspend calling form with a trailing Continuation.
 */
package app.push2;

import android.content.Context;
import android.content.Intent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.coroutines.Continuation;

public interface IntentProcessor {
    @Nullable
    Object processFromContext(@NotNull Context activityContext, @NotNull Intent targetIntent, @NotNull Continuation $completion);
}
