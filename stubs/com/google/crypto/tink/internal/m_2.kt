// Stand-in for Tink's PrimitiveConstructor: the key class it builds primitives from and the primitive class.
package com.google.crypto.tink.internal

open class m_2(@JvmField val a: Class<*>?, @JvmField val b: Class<*>?)
