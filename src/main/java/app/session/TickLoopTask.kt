package app.session

import kotlinx.coroutines.delay

/**
 * Captures a frame on every tick while [FrameScheduler.sourceSet] stays set,
 * skipping ticks that have already passed.
 */
internal suspend fun runTickLoop(owner: FrameScheduler) {
    val interval = owner.frameIntervalNs
    val clock = { System.nanoTime() }
    // Ticks are aligned to the start time, not to when each capture finishes.
    var nextTick = clock()
    while (owner.isRunning.get()) {
        captureAtTick(owner, nextTick)
        nextTick += interval
        val now = clock()
        // Skips missed ticks: with a 33 ms interval and a 100 ms capture, the next tick jumps
        // ahead three intervals.
        while (nextTick <= now) nextTick += interval
        // Rounds the wait up to whole milliseconds, so 1 ns left becomes 1 ms.
        val remainingMs = (nextTick - now + 999_999L) / 1_000_000L
        if (remainingMs <= 0L) continue
        delay(remainingMs)
    }
}

/**
 * Captures a frame at [nextTick].
 */
internal suspend fun captureAtTick(owner: FrameScheduler, nextTick: Long) {
    owner.captureAt(nextTick)
}
