// Stands in for the Facebook login client (only its Request type is used here).
package com.facebook.login

open class LoginClient {
    open class Request
}
