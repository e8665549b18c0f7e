// Stands in for Facebook login's NativeAppLoginMethodHandler (m = its protected processCodeExchange, u = the private processSuccessResponse, t = the protected handleResultError).
package sdk.login

import android.os.Bundle

open class NativeAppLoginMethodHandler {
    open fun m(values: Bundle, request: LoginClient.Request) {}
    open fun u(values: Bundle, request: LoginClient.Request) {}
    open fun t(request: LoginClient.Request, error: String?, errorMessage: String?, errorCode: String?) {}
}
