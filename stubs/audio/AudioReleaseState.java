// Stand-in for media3 DefaultAudioSink's static release state (lock, pending count, release executor).
package audio;

import java.util.concurrent.ExecutorService;

public final class AudioReleaseState {
    public static final Object releaseLock = new Object();
    public static int pendingReleaseCount;
    public static ExecutorService releaseExecutor;
}
