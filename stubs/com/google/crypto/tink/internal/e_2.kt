// Stand-in for Tink's KeySerializer under its shrunk name (a key class).
package com.google.crypto.tink.internal

open class e_2<T>(@JvmField val a: Any?)
