// Stands in for the cloud-messaging Messenger IPC client (Firebase); only its type is used here.
package app.auth

open class SessionAuthenticator
