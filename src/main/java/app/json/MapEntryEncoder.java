/*
 * Fallback ObjectEncoder chosen by kind: kind 1 writes a Map.Entry as two fields, and every other
 * kind throws EncodingException naming the value's canonical class.
 */
package app.json;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import app.schema.MapFieldDescriptors;

import java.io.IOException;
import java.util.Map;

public final class MapEntryEncoder implements ObjectEncoder {
    /**
     * Only 1 encodes, so 0 and any unknown value act as the no-encoder error.
     */
    public final int kind;

    public MapEntryEncoder(int index) {
        this.kind = index;
    }

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        switch (this.kind) {
            case 0:
                throw new EncodingException("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
            case 1:
                // Both casts throw ClassCastException unless given a Map.Entry and an
                // ObjectEncoderContext; the key field is written before the value field.
                Map.Entry entry = (Map.Entry) obj;
                ObjectEncoderContext context = (ObjectEncoderContext) obj2;
                context.add(MapFieldDescriptors.MAP_KEY, entry.getKey());
                context.add(MapFieldDescriptors.MAP_VALUE, entry.getValue());
                break;
            default:
                throw new EncodingException("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
        }
    }
}
