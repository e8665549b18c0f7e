// Stand-in for Tink's SerializationRegistry under its shrunk name (a key serializers, b key parsers, c parameters serializers, d parameters parsers).
package com.google.crypto.tink.internal

class t_2(
    @JvmField val a: Map<Any, Any>,
    @JvmField val b: Map<Any, Any>,
    @JvmField val c: Map<Any, Any>,
    @JvmField val d: Map<Any, Any>,
)
