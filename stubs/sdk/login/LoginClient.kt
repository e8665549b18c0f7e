// Stands in for the Facebook login client (facebook-common's LoginClient; only its Request type is used here).
package sdk.login

open class LoginClient {
    open class Request
}
