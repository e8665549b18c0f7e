// Stand-in for Tink's PrimitiveRegistry: its constructor map and wrapper map.
package com.google.crypto.tink.internal

class o_2(@JvmField val a: Map<Any?, Any?>, @JvmField val b: Map<Any?, Any?>)
