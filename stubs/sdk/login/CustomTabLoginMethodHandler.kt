// Stands in for Facebook login's CustomTabLoginMethodHandler (m = its protected processCodeExchange, v = complete).
package sdk.login

import android.os.Bundle

open class CustomTabLoginMethodHandler {
    open fun m(values: Bundle, request: LoginClient.Request) {}
    open fun v(request: LoginClient.Request, values: Bundle?, error: Exception?) {}
}
