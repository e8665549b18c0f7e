// Stands in for Play services' BaseGmsClient (e = disconnect).
package com.google.android.gms.common.internal

open class a_2 : apis.ApiClient {
    open fun e() {}
}
