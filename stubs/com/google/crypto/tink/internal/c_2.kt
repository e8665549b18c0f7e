// Stand-in for Tink's KeyParser under its shrunk name (a object identifier).
package com.google.crypto.tink.internal

open class c_2<T>(@JvmField val a: Any?)
