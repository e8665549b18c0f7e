package media.emsg;

import androidx.media3.common.Metadata;
import androidx.media3.extractor.metadata.emsg.EventMessage;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Objects;

import media.decoder.BitmapDecoder;
import media.metadata.MetadataInputBuffer;
import media.util.ByteArrayReader;

public final class EmsgDecoder extends BitmapDecoder {
    public EmsgDecoder(int i) {
        super(i);
    }

    /**
     * Fields are read in media3 EventMessage order: scheme id, value, duration, id. The bytes from
     * the current position to the limit become the message data. A missing string throws
     * NullPointerException.
     */
    public static EventMessage readEventMessage(ByteArrayReader reader) {
        return new EventMessage(Objects.requireNonNull(reader.readString()), Objects.requireNonNull(reader.readString()), reader.readLong(), reader.readLong(), Arrays.copyOfRange(reader.data, reader.position, reader.limit));
    }

    @Override
    public final Metadata decode(MetadataInputBuffer inputBuffer, ByteBuffer byteBuffer) {
        Metadata.Entry[] entryArr = new Metadata.Entry[1];
        // Needs an array-backed buffer; array() throws otherwise.
        byte[] array = byteBuffer.array();
        entryArr[0] = readEventMessage(new ByteArrayReader(array, byteBuffer.limit()));
        return new Metadata(entryArr);
    }
}
