package app.session;

import coroutine.JobHandle;

/**
 * Pairs a fixed slot index with a mutable job handle that is assigned later.
 */
public final class FrameSlot {

    public final int index;

    public JobHandle buffer;

    public FrameSlot(int index) {
        this.index = index;
    }
}
