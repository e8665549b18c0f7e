// Stands in for Facebook login's NativeAppLoginMethodHandler (m = parse result, u = success, t = error).
package com.facebook.login

import android.os.Bundle

open class NativeAppLoginMethodHandler {
    open fun m(values: Bundle, request: LoginClient.Request) {}
    open fun u(values: Bundle, request: LoginClient.Request) {}
    open fun t(request: LoginClient.Request, error: String?, errorMessage: String?, errorCode: String?) {}
}
