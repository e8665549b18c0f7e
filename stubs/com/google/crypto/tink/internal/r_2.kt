// Stand-in for Tink's SerializationRegistry.ParserIndex under its shrunk name (serialization class, object identifier).
package com.google.crypto.tink.internal

data class r_2(val serializationClass: Class<*>, val objectIdentifier: Any?)
