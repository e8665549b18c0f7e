/*
 * Three kinds the policy compares; NONE stands for no active network.
 */
package app.session

/** The kind of the active network, as the upload policy sees it. */
enum class NetworkType {
    WIFI,
    MOBILE,
    NONE
}
