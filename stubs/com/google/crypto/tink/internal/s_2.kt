// Stand-in for Tink's SerializationRegistry.SerializerIndex under its shrunk name (key or parameters class, serialization class).
package com.google.crypto.tink.internal

data class s_2(val keyClass: Any?, val serializationClass: Class<*>)
