package app.session;

import app.bitstream.BitReader;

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

    /**
     * The value read gives the last index, so entryCount + 1 entries follow, each a media time, a
     * rate and an empty-edit bit.
     */
    public static void parseSampleTable(BitReader br) {
        int entryCount = SessionEvent2.readUnsignedExpGolomb(br);
        br.readBits(4);
        br.readBits(4);
        int[] mediaTimes = new int[entryCount + 1];
        int[] mediaRates = new int[entryCount + 1];
        boolean[] emptyEdits = new boolean[entryCount + 1];

        for (int i = 0; i <= entryCount; ++i) {
            mediaTimes[i] = SessionEvent2.readUnsignedExpGolomb(br);
            mediaRates[i] = SessionEvent2.readUnsignedExpGolomb(br);
            emptyEdits[i] = br.readBit() != 0;
        }

        // These four 5-bit fields are read only to move the reader past them; their values are
        // dropped.
        br.readBits(5);
        br.readBits(5);
        br.readBits(5);
        br.readBits(5);

    }
}
