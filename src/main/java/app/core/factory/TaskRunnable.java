/*
 * Dispatches on kind to do work for its receiver; only kind 7 does anything, writing straight into
 * the watchdog's fields.
 */
package app.core.factory;

import app.session.AnrWatchdog;

/**
 * Runnable with a kind switch. Kind 7 is the ANR tick posted on the main thread by AnrWatchdog:
 * when it runs, the main thread has caught up, so it records how long the post waited and clears
 * the watchdog's tick counter and report flag.
 */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object receiver;

    public TaskRunnable(int kind, Object receiver) {
        this.kind = kind;
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 7:
                // Kind 7 needs an AnrWatchdog receiver; any other receiver makes the cast throw
                // ClassCastException.
                AnrWatchdog watchdog = (AnrWatchdog) this.receiver;
                // Example: a tick posted at 10,000 ms that runs at 10,350 ms gives blockedTime
                // 350.
                watchdog.blockedTime = System.currentTimeMillis() - watchdog.lastPostTime;
                watchdog.elapsedTicks = 0;
                watchdog.reported = false;
                return;
            // Any other kind is a no-op.
            default:
                return;
        }
    }
}
