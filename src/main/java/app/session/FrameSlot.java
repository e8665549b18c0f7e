/*
 * Pairs a fixed slot index with a mutable Job, which is null until assigned.
 */
package app.session;

import kotlinx.coroutines.Job;

public final class FrameSlot {

    public final int index;

    public Job buffer;

    public FrameSlot(int index) {
        this.index = index;
    }
}
