/*
 * Lets the first tryFire call win: it sets fired, wakes any waiters and returns true, while later
 * calls return false.
 */
package app.session;

public final class OneShotLatch {
    public boolean fired;

    public OneShotLatch() {
        this.fired = false;
    }

    public synchronized boolean tryFire() {
        if (this.fired) {
            return false;
        }
        this.fired = true;
        notifyAll();
        return true;
    }

    public OneShotLatch(int i) {
    }
}
