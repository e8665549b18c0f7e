// Stand-in for Firebase encoders' private map-entry field descriptors: the "key" and "value" fields of a Map.Entry.
package app.schema;

import com.google.firebase.encoders.FieldDescriptor;

public final class MapFieldDescriptors {
    public static final FieldDescriptor MAP_KEY = FieldDescriptor.of("key");
    public static final FieldDescriptor MAP_VALUE = FieldDescriptor.of("value");
}
