/*
 * Streams values as JSON through one Android JsonWriter. The class serves both as the field
 * context handed to object encoders and as the value context handed to value encoders. encodeValue
 * is the entry point: it writes primitives, arrays, collections and maps itself. For other values
 * it opens a JSON object, passes itself to the encoder registered for the exact class, then closes
 * the object. Encoders call back into add(...), which writes a name and a value into whichever
 * object is open, and nested values recurse through encodeNamedValue and encodeValue on the same
 * writer, so all output shares one writer state.
 */
package app.json;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import android.util.Base64;
import android.util.JsonWriter;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class JsonObjectEncoderContext implements ObjectEncoderContext, ValueEncoderContext {
    /**
     * Wraps the caller's BufferedWriter; nothing in this class flushes or closes it, so text can
     * stay buffered until the caller does.
     */
    public final JsonWriter jsonWriter;
    /**
     * Keyed by exact runtime class and consulted before valueEncoders, so a class present in both
     * maps is encoded as a JSON object.
     */
    public final Map objectEncoders;
    /**
     * Final and set to true, so checkOpen as shown passes on every call.
     */
    public final boolean open = true;
    public final Map valueEncoders;
    public final ObjectEncoder fallbackEncoder;
    /**
     * When true, encodeNamedValue drops a null field entirely, name included, instead of writing
     * the name followed by null.
     */
    public final boolean skipNulls;

    public JsonObjectEncoderContext(BufferedWriter bufferedWriter, HashMap hashMap, HashMap hashMap2, MapEntryEncoder fallbackEncoder, boolean z) {
        JsonWriter jsonWriter = new JsonWriter(bufferedWriter);
        this.jsonWriter = jsonWriter;
        this.objectEncoders = hashMap;
        this.valueEncoders = hashMap2;
        this.fallbackEncoder = fallbackEncoder;
        this.skipNulls = z;
    }

    @Override // ObjectEncoderContext
    public final ObjectEncoderContext add(FieldDescriptor descriptor, int i) throws IOException {
        // Writes the descriptor's name then the number; an object must already be open, which
        // encodeValue does before handing this context to an ObjectEncoder.
        String str = descriptor.getName();
        checkOpen();
        this.jsonWriter.name(str);
        checkOpen();
        this.jsonWriter.value(i);
        return this;
    }

    @Override // ObjectEncoderContext
    public final ObjectEncoderContext add(FieldDescriptor descriptor, long j) throws IOException {
        String str = descriptor.getName();
        checkOpen();
        this.jsonWriter.name(str);
        checkOpen();
        this.jsonWriter.value(j);
        return this;
    }

    @Override // ValueEncoderContext
    public final ValueEncoderContext add(String str) throws IOException {
        checkOpen();
        this.jsonWriter.value(str);
        return this;
    }

    @Override // ValueEncoderContext
    public final ValueEncoderContext add(boolean z) throws IOException {
        checkOpen();
        this.jsonWriter.value(z);
        return this;
    }

    @Override // ObjectEncoderContext
    public final ObjectEncoderContext add(FieldDescriptor descriptor, Object obj) throws IOException {
        // Non-primitive field values go through encodeNamedValue, so skipNulls applies and nested
        // values are written inline on the same writer.
        encodeNamedValue(obj, descriptor.getName());
        return this;
    }

    // The remaining interface members (absent from the recovered class) write a name then the
    // value, like the members above; field-descriptor forms use the descriptor's name.
    @Override
    public final ObjectEncoderContext add(String name, Object obj) throws IOException {
        return encodeNamedValue(obj, name);
    }

    @Override
    public final ObjectEncoderContext add(String name, double d) throws IOException {
        checkOpen();
        this.jsonWriter.name(name);
        // Delegates to the value form, which calls JsonWriter.value(double); Android's JsonWriter
        // rejects NaN and infinities unless set lenient, and nothing here sets it.
        add(d);
        return this;
    }

    @Override
    public final ObjectEncoderContext add(String name, int i) throws IOException {
        checkOpen();
        this.jsonWriter.name(name);
        add(i);
        return this;
    }

    @Override
    public final ObjectEncoderContext add(String name, long j) throws IOException {
        checkOpen();
        this.jsonWriter.name(name);
        add(j);
        return this;
    }

    @Override
    public final ObjectEncoderContext add(String name, boolean z) throws IOException {
        checkOpen();
        this.jsonWriter.name(name);
        add(z);
        return this;
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor descriptor, float f) throws IOException {
        // Widens to double, so the written digits are the float's exact binary value: 0.1f is
        // written as 0.10000000149011612.
        return add(descriptor.getName(), (double) f);
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor descriptor, double d) throws IOException {
        return add(descriptor.getName(), d);
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor descriptor, boolean z) throws IOException {
        return add(descriptor.getName(), z);
    }

    // This context has no child or inline contexts.
    @Override
    public final ObjectEncoderContext inline(Object obj) {
        // Nested objects are instead written by encodeValue on this same writer; any encoder that
        // asks for an inline or nested context fails here.
        throw new UnsupportedOperationException("inline");
    }

    @Override
    public final ObjectEncoderContext nested(String name) {
        throw new UnsupportedOperationException("nested");
    }

    @Override
    public final ObjectEncoderContext nested(FieldDescriptor descriptor) {
        throw new UnsupportedOperationException("nested");
    }

    @Override
    public final ValueEncoderContext add(float f) throws IOException {
        return add((double) f);
    }

    @Override
    public final ValueEncoderContext add(double d) throws IOException {
        checkOpen();
        this.jsonWriter.value(d);
        return this;
    }

    @Override
    public final ValueEncoderContext add(int i) throws IOException {
        checkOpen();
        this.jsonWriter.value(i);
        return this;
    }

    @Override
    public final ValueEncoderContext add(long j) throws IOException {
        checkOpen();
        this.jsonWriter.value(j);
        return this;
    }

    @Override
    public final ValueEncoderContext add(byte[] bytes) throws IOException {
        checkOpen();
        // Flag 2 is Base64.NO_WRAP, so the string has no line breaks; a null array is passed to
        // JsonWriter as a null string rather than encoded.
        this.jsonWriter.value(bytes == null ? null : Base64.encodeToString(bytes, 2));
        return this;
    }

    public final void checkOpen() {
        if (!this.open) {
            throw new IllegalStateException("Parent context used since this context was created. Cannot use this context anymore.");
        }
    }

    public final JsonObjectEncoderContext encodeValue(Object obj) throws IOException {
        // Branch order matters: null, Number, arrays, Collection and Map are handled before any
        // registered encoder is looked up, so an encoder registered for a Map, Collection or
        // Number class is never reached.
        if (obj == null) {
            this.jsonWriter.nullValue();
            return this;
        }
        if (obj instanceof Number) {
            // Covers boxed Integer, Long, Double and the like; Boolean is not a Number and falls
            // through to the encoder lookup.
            this.jsonWriter.value((Number) obj);
            return this;
        }
        if (obj.getClass().isArray()) {
            // A byte[] becomes one Base64 string, not a JSON array of numbers.
            if (obj instanceof byte[]) {
                byte[] bArr = (byte[]) obj;
                checkOpen();
                this.jsonWriter.value(Base64.encodeToString(bArr, 2));
                return this;
            }
            this.jsonWriter.beginArray();
            if (obj instanceof int[]) {
                for (int i : (int[]) obj) {
                    this.jsonWriter.value(i);
                }
            } else if (obj instanceof long[]) {
                for (long j : (long[]) obj) {
                    checkOpen();
                    this.jsonWriter.value(j);
                }
            } else if (obj instanceof double[]) {
                for (double d : (double[]) obj) {
                    this.jsonWriter.value(d);
                }
            } else if (obj instanceof boolean[]) {
                for (boolean z : (boolean[]) obj) {
                    this.jsonWriter.value(z);
                }
            } else if (obj instanceof Number[]) {
                for (Number number : (Number[]) obj) {
                    encodeValue(number);
                }
            } else {
                // Other reference arrays, String[] included, recurse per element, so each element
                // goes through the full dispatch and a null element becomes null.
                for (Object obj2 : (Object[]) obj) {
                    encodeValue(obj2);
                }
            }
            this.jsonWriter.endArray();
            return this;
        }
        // Any Collection, List or Set alike, becomes a JSON array in iteration order.
        if (obj instanceof Collection) {
            this.jsonWriter.beginArray();
            Iterator it = ((Collection) obj).iterator();
            while (it.hasNext()) {
                encodeValue(it.next());
            }
            this.jsonWriter.endArray();
            return this;
        }
        if (obj instanceof Map) {
            this.jsonWriter.beginObject();
            // Entries use encodeNamedValue, so skipNulls drops null values here too: {a=null}
            // writes {} with skipNulls set and {"a":null} without.
            for (Map.Entry entry : (Set<Map.Entry>) ((Map) obj).entrySet()) {
                Object key = entry.getKey();
                try {
                    // A non-String key fails the cast and is rethrown as EncodingException naming
                    // the key and its class, e.g. key 7 gives "got 7 of type class
                    // java.lang.Integer".
                    encodeNamedValue(entry.getValue(), (String) key);
                } catch (ClassCastException e) {
                    throw new EncodingException(String.format("Only String keys are currently supported in maps, got %s of type %s instead.", key, key.getClass()), e);
                }
            }
            this.jsonWriter.endObject();
            return this;
        }
        // Lookup uses the exact runtime class, so a subclass of a registered type does not match
        // and continues down the chain.
        ObjectEncoder objectEncoder = (ObjectEncoder) this.objectEncoders.get(obj.getClass());
        if (objectEncoder != null) {
            // Braces are written here around the encoder's add calls, so an ObjectEncoder writes
            // only fields.
            this.jsonWriter.beginObject();
            objectEncoder.encode(obj, this);
            this.jsonWriter.endObject();
            return this;
        }
        ValueEncoder valueEncoder = (ValueEncoder) this.valueEncoders.get(obj.getClass());
        if (valueEncoder != null) {
            // A value encoder writes one bare value with no braces or name.
            valueEncoder.encode(obj, this);
            return this;
        }
        // Enums without a registered encoder are written as their constant name string.
        if (obj instanceof Enum) {
            String name = ((Enum) obj).name();
            checkOpen();
            this.jsonWriter.value(name);
            return this;
        }
        // Anything left goes to fallbackEncoder inside braces; with MapEntryEncoder kind 1 the
        // value must be a Map.Entry, and with kind 0 the call throws.
        this.jsonWriter.beginObject();
        this.fallbackEncoder.encode(obj, this);
        this.jsonWriter.endObject();
        return this;
    }

    public final JsonObjectEncoderContext encodeNamedValue(Object obj, String str) throws IOException {
        // With skipNulls, a null value writes nothing at all; otherwise a null writes the name
        // followed by null, and both paths send non-null values to encodeValue.
        if (this.skipNulls) {
            if (obj == null) {
                return this;
            }
            checkOpen();
            this.jsonWriter.name(str);
            encodeValue(obj);
            return this;
        }
        checkOpen();
        this.jsonWriter.name(str);
        if (obj == null) {
            this.jsonWriter.nullValue();
            return this;
        }
        encodeValue(obj);
        return this;
    }
}
