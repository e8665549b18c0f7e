/*
 * Holds recorder flags, session id, retry count, config and index in volatile fields, so a write
 * on one thread is visible to reads on any other. Getters exist for four fields; the rest are read
 * and written directly.
 */
package app.session;

import org.json.JSONObject;

public final class RecorderState {
    public volatile boolean active;
    public volatile boolean paused;
    public volatile boolean started;
    public volatile boolean encoding;
    public volatile boolean stopped;
    public volatile String sessionId;
    /**
     * volatile gives visibility only, so retryCount++ or currentIndex++ on two threads at once can
     * lose an update.
     */
    public volatile int retryCount;
    public volatile JSONObject config;
    public volatile boolean enabled;
    public volatile int currentIndex;

    public final boolean isPaused() {
        return paused;
    }

    public final boolean isStarted() {
        return started;
    }

    public final boolean isEncoding() {
        return encoding;
    }

    public final String getSessionId() {
        return sessionId;
    }


}
