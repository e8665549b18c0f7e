/*
 * A single-method callback, so Kotlin and Java callers can pass a lambda.
 */
package app.session;

import android.util.Pair;

/**
 * Told by AnrWatchdog when the main thread stays blocked: the pair holds the thread traces and the
 * top of the main stack, blockedMs how long it was blocked.
 */
public interface AnrListener {
    void onPairReceived(Pair pair, long blockedMs);
}
