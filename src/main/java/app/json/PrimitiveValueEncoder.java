/*
 * ValueEncoder that writes a String when kind is 0 and a Boolean for any other kind.
 */
package app.json;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

public final class PrimitiveValueEncoder implements ValueEncoder {
    public final int kind;

    public PrimitiveValueEncoder(int index) {
        this.kind = index;
    }

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        switch (this.kind) {
            case 0:
                ((ValueEncoderContext) obj2).add((String) obj);
                break;
            default:
                ((ValueEncoderContext) obj2).add((Boolean) obj);
                break;
        }
    }
}
