// Stand-in for Tink's ParametersSerializer under its shrunk name (a parameters class).
package com.google.crypto.tink.internal

open class l_2<T>(@JvmField val a: Any?)
