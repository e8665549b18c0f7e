/*
 * Growable list of primitive longs; only the first size slots of items are in use. add doubles the
 * capacity when the array is full, and addAll grows to the larger of double or the exact need.
 */
package app.session;

import java.util.Arrays;

import helpers.Helpers;

public final class LongList {

    public long[] items;

    public int size;

    public LongList() {
        this(32);
    }

    public LongList(int capacity) {
        this.items = new long[capacity];
    }

    public LongList(int ignored1, int ignored2) {
    }

    public void add(long item) {
        if (this.size == this.items.length) {
            // Doubling a zero-length array stays at 0, so the capacity grows to at least 1.
            this.items = Arrays.copyOf(this.items, Math.max(1, this.size * 2));
        }
        this.items[this.size++] = item;
    }

    public void addAll(long[] items) {
        int requiredLength = this.size + items.length;
        if (requiredLength > this.items.length) {
            // Example: capacity 4 holding 3 items, adding 6 needs 9, so the new capacity is max(8,
            // 9) = 9.
            int newCapacity = Math.max(this.items.length * 2, requiredLength);
            this.items = Arrays.copyOf(this.items, newCapacity);
        }
        System.arraycopy(items, 0, this.items, this.size, items.length);
        this.size = requiredLength;
    }

    public long get(int index) {
        // The check is against size, not capacity, so spare array slots past size are rejected
        // even though they exist.
        if (index < 0 || index >= this.size) {
            throw new IndexOutOfBoundsException(
                    Helpers.startBuilder(index, "Invalid index ", ", size is ")
                            .append(this.size)
                            .toString()
            );
        }
        return this.items[index];
    }
}
