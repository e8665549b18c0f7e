/*
 * Two login choices, email and qrCode, with no data or behaviour of their own.
 */
package line.login;

public enum LoginMethod {
    email,

    qrCode
}
