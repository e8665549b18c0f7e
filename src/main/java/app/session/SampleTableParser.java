/*
 * Reads a bit-packed table in order: an Exp-Golomb entry count, two 4-bit fields, the entries,
 * then four 5-bit fields. The reader is left positioned just past the last field.
 */
package app.session;

import org.jcodec.codecs.h264.decode.CAVLCReader;
import org.jcodec.common.io.BitReader;

public final class SampleTableParser {
    public TrackInfo track;
    public int index;
    public int count;
    public int mediaTime;
    public int mediaRate;
    public boolean repeatEdit;
    public boolean emptyEdit;
    public int startTime;
    public int endTime;

    public static void parseSampleTable(BitReader br) {
        int entryCount = CAVLCReader.readUE(br);
        br.readNBit(4);
        br.readNBit(4);
        int[] mediaTimes = new int[entryCount + 1];
        int[] mediaRates = new int[entryCount + 1];
        boolean[] emptyEdits = new boolean[entryCount + 1];

        // The bound is inclusive, so entryCount + 1 entries are read, each as two Exp-Golomb
        // values and one flag bit. A count of 0 still reads one entry.
        for (int i = 0; i <= entryCount; ++i) {
            mediaTimes[i] = CAVLCReader.readUE(br);
            mediaRates[i] = CAVLCReader.readUE(br);
            emptyEdits[i] = br.read1Bit() != 0;
        }

        br.readNBit(5);
        br.readNBit(5);
        br.readNBit(5);
        br.readNBit(5);

    }
}
