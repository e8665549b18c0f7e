package app.session

import android.os.SystemClock
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.max

internal class SessionClock {
  @Volatile var started = false
  @Volatile var startElapsedMillis = 0L
  @Volatile var startElapsedNanos = 0L
  @Volatile var startWallMillis = 0L
  @Volatile var pausedAtMillis = 0L
  @Volatile var pausedTotalMillis = 0L
  /**
   * Long.MIN_VALUE marks that no timestamp has been issued yet, so the first candidate is always
   * the session base.
   */
  val lastTimestamp = AtomicLong(Long.MIN_VALUE)

  fun getSessionMicros(): Long {
    val started = startElapsedNanos
    // Before start, or without a nanosecond base, falls back to milliseconds scaled by 1000, e.g.
    // 1500 ms gives 1,500,000.
    if (!this.started || started == 0L) return (getSessionMillis() * 1000)
    // Convert elapsed nanos since session start to microseconds.
    val nowNanos = SystemClock.elapsedRealtimeNanos()
    val diffMicros = (nowNanos - started) / 1000L
    val nowSystemMillis = SystemClock.elapsedRealtime()
    // An ongoing pause counts up to now, so the returned time stays frozen while paused.
    val activePausedNow =
            if (pausedAtMillis > 0) max(0L, nowSystemMillis - pausedAtMillis) else 0L
    val totalPaused = pausedTotalMillis + activePausedNow
    // totalPaused is in milliseconds; convert to microseconds for consistent units
    return max(0L, diffMicros - (totalPaused * 1000))
  }

  /**
   * Returns the monotonic timestamp to use for the next queued event ensuring it strictly
   * increases compared to the last timestamp returned. This guarantees unique ordered
   * microsecond timestamps per session.
   */
  fun nextTimestamp(): Long {
    // Read once before the loop; retries after a lost compareAndSet only bump past the winner's
    // value.
    val base =
            getSessionMicros()
    while (true) {
      val last = lastTimestamp.get()
      // Two calls in the same microsecond get base and base + 1, so the result is unique and
      // strictly increasing.
      val candidate = max(base, last + 1L)
      if (lastTimestamp.compareAndSet(last, candidate))
              return if (candidate < 0) 0L else candidate
    }
  }

  /** Returns the session timestamp in milliseconds for an event that was measured using [SystemClock.elapsedRealtimeNanos]. */
  fun toSessionMillis(eventNanos: Long): Long {
    val started = startElapsedNanos
    if (!this.started || started == 0L) return getSessionMillis()
    // Pauses are subtracted as of now, not as of the event, so an event from before a pause that
    // has since ended still loses the whole pause.
    val diffMillis = (eventNanos - started) / 1_000_000
    val nowSystemMillis = SystemClock.elapsedRealtime()
    val activePausedNow =
            if (pausedAtMillis > 0) max(0L, nowSystemMillis - pausedAtMillis) else 0L
    val totalPaused = pausedTotalMillis + activePausedNow
    return max(0L, diffMillis - totalPaused)
  }

  /** Returns the milliseconds elapsed since the session start, excluding paused time. */
  fun getSessionMillis(): Long {
    val start = startElapsedMillis
    if (!started) return 0
    val now = SystemClock.elapsedRealtime()
    val diff = now - start
    // accumulate paused time: include the currently-paused interval (if
    // we're paused) so the returned session time excludes paused periods
    val activePaused = if (pausedAtMillis > 0) max(0L, now - pausedAtMillis) else 0L
    val totalPaused = pausedTotalMillis + activePaused
    // subtract the paused duration from the elapsed millis so the session
    // timestamps exclude paused intervals
    return max(0L, diff - totalPaused)
  }

  /**
   * Start the session clock for the given local session id using [elapsedMillis] (an
   * elapsed-realtime value in milliseconds) as the base timestamp.
   * Returns a [RecordingAnchor] suitable for caching.
   */
  fun start(localSessionId: String, elapsedMillis: Long): RecordingAnchor {
    this.started = true
    this.startElapsedMillis = elapsedMillis
    // The nanosecond base is read here rather than derived from elapsedMillis, so the two bases
    // can differ slightly.
    this.startElapsedNanos = SystemClock.elapsedRealtimeNanos()
    this.startWallMillis = System.currentTimeMillis()
    this.pausedAtMillis = 0L
    this.pausedTotalMillis = 0L
    // Reset last timestamp so ordering restarts for the new session
    this.lastTimestamp.set(Long.MIN_VALUE)
    return RecordingAnchor(
            monotonicNs = startElapsedNanos,
            realtimeMs = startElapsedMillis,
            wallClockMs = startWallMillis,
            localSessionId = localSessionId
    )
  }
}
