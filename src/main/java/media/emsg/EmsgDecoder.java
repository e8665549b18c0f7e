/*
 * Decodes one DASH event-message (emsg) payload into a media3 Metadata holding a single
 * EventMessage. The payload is read in order: two null-terminated strings, two longs, and then all
 * remaining bytes as the message data.
 */
package media.emsg;

import androidx.media3.common.Metadata;
import androidx.media3.extractor.metadata.emsg.EventMessage;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Objects;

import androidx.media3.extractor.metadata.SimpleMetadataDecoder;
import androidx.media3.extractor.metadata.MetadataInputBuffer;
import androidx.media3.common.util.ParsableByteArray;

public final class EmsgDecoder extends SimpleMetadataDecoder {
    public EmsgDecoder(int i) {
        super();
    }

    /**
     * Field order follows the EventMessage constructor: scheme id URI, value, duration in ms, id,
     * then the bytes from the current position up to the limit. A string with no bytes left to
     * read makes requireNonNull throw.
     */
    public static EventMessage readEventMessage(ParsableByteArray reader) {
        return new EventMessage(Objects.requireNonNull(reader.readNullTerminatedString()), Objects.requireNonNull(reader.readNullTerminatedString()), reader.readLong(), reader.readLong(), Arrays.copyOfRange(reader.getData(), reader.getPosition(), reader.limit()));
    }

    @Override
    public final Metadata decode(MetadataInputBuffer inputBuffer, ByteBuffer byteBuffer) {
        Metadata.Entry[] entryArr = new Metadata.Entry[1];
        // Requires an array-backed buffer, since array() throws otherwise. Parsing starts at array
        // index 0 and stops at the buffer's limit, regardless of its position or array offset.
        byte[] array = byteBuffer.array();
        entryArr[0] = readEventMessage(new ParsableByteArray(array, byteBuffer.limit()));
        return new Metadata(entryArr);
    }
}
