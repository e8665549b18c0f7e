/*
 * In the queue form, enqueue keeps timestamps strictly increasing from head to tail by dropping
 * the queue whenever an older or equal timestamp arrives. grow doubles full arrays, and poll or
 * pollUntil take from the head. These are synchronized on the instance, and removeHead and grow
 * rely on the caller holding that lock. In the plane form, create sizes each plane from the
 * ColorSpace subsampling, and lumaShift and chromaShift derive per-channel width and height from
 * the same fields. setBorderBit and markNeighbors copy character bits into a byte grid.
 */
package app.session;

import java.util.Arrays;

import androidx.media3.common.util.Assertions;

import org.jcodec.common.model.ColorSpace;

/**
 * Serves two layouts that depend on the constructor. The default form is a timestamped ring queue
 * with a starting capacity of 10. The create form reuses head and size as stride and rows,
 * timestamps as the ColorSpace and elements as int[][] planes. The queue methods and the plane
 * methods must not be mixed on one instance.
 */
public final class PixelBuffer {
    public Object timestamps;

    public Object elements;

    public int head;

    public int size;

    public PixelBuffer() {
        this.timestamps = new long[10];
        this.elements = new Object[10];
    }

    /**
     * Leaves every field null or zero; create fills head, size, elements and timestamps
     * afterwards.
     */
    public PixelBuffer(int unused) {
    }

    public synchronized void enqueue(long timestampUs, Object element) {
        // Example: with 100 and 200 queued, enqueueing 150 (or 200) clears both, so only the new
        // element remains.
        if (this.size > 0) {
            // Slot of the newest element, e.g. head 8, size 4, capacity 10 gives (8 + 4 - 1) % 10
            // = 1.
            int last = (this.head + this.size - 1) % ((Object[]) this.elements).length;
            if (timestampUs <= ((long[]) this.timestamps)[last]) {
                clear();
            }
        }
        // Grows before computing the tail slot because grow may unwrap the arrays and reset head
        // to 0.
        grow();
        int index = (this.head + this.size) % ((Object[]) this.elements).length;
        ((long[]) this.timestamps)[index] = timestampUs;
        ((Object[]) this.elements)[index] = element;
        this.size++;
    }

    public synchronized Object pollUntil(long timestampUs) {
        Object result = null;
        // Pops every element stamped at or before timestampUs and returns only the last one
        // popped, or null if none is due. Testing the difference against zero keeps nearby
        // timestamps ordered even across long overflow.
        while (this.size > 0 && timestampUs - ((long[]) this.timestamps)[this.head] >= 0) {
            result = removeHead();
        }
        return result;
    }

    public synchronized Object poll() {
        return this.size == 0 ? null : removeHead();
    }

    public synchronized int count() {
        return this.size;
    }

    public int lumaShift(int channel) {
        // Channel width is the stride held in head, shifted by that channel's compWidth, e.g.
        // stride 640 with shift 1 gives 320.
        return this.head >> ((ColorSpace) this.timestamps).compWidth[channel];
    }

    public int chromaShift(int channel) {
        // Channel height is the row count held in size, shifted by compHeight, e.g. 480 rows with
        // shift 1 gives 240.
        return this.size >> ((ColorSpace) this.timestamps).compHeight[channel];
    }

    public synchronized void clear() {
        this.head = 0;
        this.size = 0;
        // Nulls element slots so removed objects can be collected; timestamps stay, since size 0
        // means they are never read.
        Arrays.fill((Object[]) this.elements, (Object) null);
    }

    /**
     * Writes 0 or 1 into the byte[] in elements at x * size + y, taken from one bit of the
     * character at index of the CharSequence in timestamps; head and size serve as the two grid
     * dimensions.
     */
    public void setBorderBit(int x_, int y_, int index, int mode) {
        int fy = this.size;

        // A negative x wraps by head and shifts y by 4 - (head + 4) % 8, e.g. head 21 gives 4 - 25
        // % 8 = 3.
        if (x_ < 0) {
            x_ += this.head;
            y_ += 4 - (this.head + 4) % 8;
        }
        // A negative y wraps the same way using size, and the correction goes to x.
        if (y_ < 0) {
            y_ += fy;
            x_ += 4 - (fy + 4) % 8;
        }

        // mode 1 reads bit 7 down to mode 8 reading bit 0, e.g. mode 3 gives mask 1 << 5 = 32.
        int bitMask = 1 << (8 - mode);
        int charVal = ((CharSequence) this.timestamps).charAt(index);
        int val = (charVal & bitMask) != 0 ? 1 : 0;

        ((byte[]) this.elements)[x_ * fy + y_] = (byte) val;
    }

    /**
     * The character at position mode supplies eight bits, highest first, to (x-2,y-2), (x-2,y-1),
     * (x-1,y-2), (x-1,y-1), (x-1,y), (x,y-2), (x,y-1) and (x,y); negative coordinates wrap inside
     * setBorderBit.
     */
    public void markNeighbors(int x_, int y_, int mode) {
        int nx = x_ - 2;
        int ny = y_ - 2;
        setBorderBit(nx, ny, mode, 1);
        ny = y_ - 1;
        setBorderBit(nx, ny, mode, 2);
        nx = x_ - 1;
        ny = y_ - 2;
        setBorderBit(nx, ny, mode, 3);
        ny = y_ - 1;
        setBorderBit(nx, ny, mode, 4);
        setBorderBit(nx, y_, mode, 5);
        ny = y_ - 2;
        setBorderBit(x_, ny, mode, 6);
        ny = y_ - 1;
        setBorderBit(x_, ny, mode, 7);
        setBorderBit(x_, y_, mode, 8);
    }

    public Object removeHead() {
        // Throws IllegalStateException on an empty queue, so callers check size first, as poll and
        // pollUntil do.
        Assertions.checkState(this.size > 0);
        Object element = ((Object[]) this.elements)[this.head];
        ((Object[]) this.elements)[this.head] = null;
        // Head advances circularly, e.g. head 9 with capacity 10 becomes 0.
        this.head = (this.head + 1) % ((Object[]) this.elements).length;
        this.size--;
        return element;
    }

    public void grow() {
        int capacity = ((Object[]) this.elements).length;
        if (this.size < capacity) {
            return;
        }
        int newCapacity = capacity * 2;
        long[] newTimestamps = new long[newCapacity];
        Object[] newElements = new Object[newCapacity];
        // Copies the wrapped range in two parts so the oldest element lands at index 0, e.g.
        // capacity 10 and head 7: slots 7 to 9 go to 0 to 2, then slots 0 to 6 go to 3 to 9.
        int headToEnd = capacity - this.head;
        System.arraycopy((long[]) this.timestamps, this.head, newTimestamps, 0, headToEnd);
        System.arraycopy((Object[]) this.elements, this.head, newElements, 0, headToEnd);
        if (this.head > 0) {
            System.arraycopy((long[]) this.timestamps, 0, newTimestamps, headToEnd, this.head);
            System.arraycopy((Object[]) this.elements, 0, newElements, headToEnd, this.head);
        }
        this.timestamps = newTimestamps;
        this.elements = newElements;
        this.head = 0;
    }

    public static PixelBuffer create(int stride, int rows, ColorSpace layout) {
        int[] planeTotals = new int[4];
        // Adds each component's subsampled area to its plane, e.g. stride 640 and 480 rows with
        // both shifts 1 add 320 * 240 = 76800 entries.
        for (int p = 0; p < layout.nComp; p++) {
            int planeIndex = layout.compPlane[p];
            planeTotals[planeIndex] += (stride >> layout.compWidth[p]) * (rows >> layout.compHeight[p]);
        }

        // Only planes with a nonzero total are allocated, kept in plane order with zero-sized ones
        // skipped.
        int activePlanes = 0;
        for (int p = 0; p < 4; p++) {
            if (planeTotals[p] != 0) activePlanes++;
        }

        int[][] planes = new int[activePlanes][];
        int index = 0;
        for (int p = 0; p < 4; p++) {
            if (planeTotals[p] != 0) {
                planes[index] = new int[planeTotals[p]];
                index++;
            }
        }

        // Stride and rows go into head and size and the layout into timestamps, which is where
        // lumaShift and chromaShift read them.
        PixelBuffer buffer = new PixelBuffer(0);
        buffer.head = stride;
        buffer.size = rows;
        buffer.elements = planes;
        buffer.timestamps = layout;
        return buffer;
    }
}
