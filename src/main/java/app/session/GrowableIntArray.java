/*
 * An int array that grows on demand and marks unset slots with Integer.MIN_VALUE; read instead
 * decodes a fixed-length list of delta-coded values from a bit stream.
 */
package app.session;

import org.jcodec.codecs.h264.decode.CAVLCReader;
import org.jcodec.common.io.BitReader;

import java.util.Arrays;

public final class GrowableIntArray {
    public int[] values;

    public GrowableIntArray() {
        int[] iArr = new int[128];
        this.values = iArr;
        Arrays.fill(iArr, Integer.MIN_VALUE);
    }

    public static GrowableIntArray read(BitReader dataInput, int length) {
        GrowableIntArray intArray = new GrowableIntArray(0);
        intArray.values = new int[length];
        int available = 8;
        int prev = 8;
        for (int i = 0; i < length; i++) {
            if (available != 0) {
                // Adding 256 before the modulo keeps the result within 0 to 255 for negative
                // deltas; for example, prev 8 with delta 3 gives 11, and delta -8 gives 0.
                available = ((CAVLCReader.readSE(dataInput, "deltaScale") + prev) + 256) % 256;
            }
            int[] iArr = intArray.values;
            
            // Once a delta yields 0, no further bits are read and every remaining slot repeats the
            // last nonzero value; with prev 8 and a first delta of -8, every slot becomes 8.
            if (available != 0) {
                prev = available;
            }
            iArr[i] = prev;
        }
        return intArray;
    }

    public void set(int index, int value) {
        // Integer.MIN_VALUE is reserved as the unset marker, so it cannot be stored.
        if (value == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("This implementation can not store -2147483648");
        }
        // Grows the array to index + 128 slots and fills the new tail with the marker; for
        // example, index 200 on a 128-slot array gives 328 slots, with slots 128 to 327 unset.
        if (values.length <= index) {
            int[] oldValues = values;
            int[] newValues = new int[index + 128];
            System.arraycopy(oldValues, 0, newValues, 0, this.values.length);
            Arrays.fill(newValues, this.values.length, index + 128, Integer.MIN_VALUE);
            values = newValues;
        }
        int oldValue = values[index];
        values[index] = value;
    }

    // Leaves the array unset; the caller assigns it.
    public GrowableIntArray(int i) {
    }
}
