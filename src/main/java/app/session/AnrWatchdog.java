/*
 * Watches the main thread from a background thread. Each pass adds intervalMs to elapsedTicks,
 * posts tickTask to the main looper if the counter read zero before that, and then sleeps for
 * intervalMs. If elapsedTicks is still nonzero after the sleep and nothing has been reported yet,
 * the main thread's stacks are captured into the static lastStackPair. Once blockedTime exceeds
 * timeoutMs and no debugger is attached, the captured pair and blockedTime go to the listener and
 * blockedTime is reset to zero.
 */
package app.session;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import app.core.factory.TaskRunnable;

import com.uxcam.screenaction.log.Verbose;

public final class AnrWatchdog extends Thread {
    public static final SessionDataHelper defaultListener = new SessionDataHelper();
    public final int intervalMs;
    /**
     * Volatile because the loop thread and other threads read and write it; once it is true, no
     * further stack dump is taken.
     */
    public volatile boolean reported;
    public boolean running;
    public final int timeoutMs;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public long lastPostTime = 0;
    public volatile long elapsedTicks = 0;
    public long blockedTime = 0;
    /**
     * Static, so the latest captured stacks are shared by every watchdog instance.
     */
    public static Pair lastStackPair = null;
    public AnrListener listener = defaultListener;
    public final TaskRunnable tickTask = new TaskRunnable(7, this);

    public AnrWatchdog(int intervalMs, int timeoutMs) {
        this.reported = false;
        this.running = true;
        this.intervalMs = intervalMs;
        this.timeoutMs = timeoutMs;
    }

    @Override
    public final void run() {
        setName("|ANR-Ticker|");
        long interval = this.intervalMs;
        while (!isInterrupted() && this.running) {
            // Example with intervalMs 500: a pass that starts at 0 posts tickTask and leaves the
            // counter at 500, while a pass that starts at 500 posts nothing and moves it to 1000.
            boolean firstTick = this.elapsedTicks == 0;
            this.elapsedTicks += interval;
            if (firstTick) {
                lastPostTime = System.currentTimeMillis();
                this.mainHandler.post(tickTask);
            }
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                return;
            }
            if (this.elapsedTicks != 0 && !this.reported) {
                this.reported = true;
                JsonParsedThread helper = RecordingHelper.dumpThreadStacks("main", true);
                lastStackPair = new Pair(helper.threads, helper.topOfStack);
                Verbose.debugD(new MapViewDelegate(0), Verbose.LogTag.DEFAULT);
            }
            if (this.timeoutMs < this.blockedTime) {
                // Skipped while a debugger is attached, since breakpoints stall the main thread;
                // reported is still set, so no stack dump follows.
                if (!Debug.isDebuggerConnected() && !Debug.waitingForDebugger()) {
                    Verbose.debugD(new MapViewDelegate(1), Verbose.LogTag.DEFAULT);
                    this.listener.onPairReceived(lastStackPair, this.blockedTime);
                    interval = this.intervalMs;
                    this.reported = true;
                    this.blockedTime = 0;
                } else {
                    this.reported = true;
                }
            }
        }
    }
}
