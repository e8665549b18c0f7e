// Stand-in for Tink's ParametersParser under its shrunk name (a object identifier).
package com.google.crypto.tink.internal

open class k_2<T>(@JvmField val a: Any?)
