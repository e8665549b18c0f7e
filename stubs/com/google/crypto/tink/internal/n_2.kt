// Stand-in for Tink's PrimitiveRegistry constructor index: a (key class, primitive class) pair.
package com.google.crypto.tink.internal

data class n_2(val a: Class<*>?, val b: Class<*>?)
