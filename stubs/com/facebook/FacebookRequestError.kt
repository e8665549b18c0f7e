// Stands in for the Facebook SDK's FacebookRequestError (v = error type, a() = message, e = code).
package com.facebook

open class FacebookRequestError(@JvmField val v: String?, private val message: String?, @JvmField val e: Int) {
    fun a(): String? = message
}
