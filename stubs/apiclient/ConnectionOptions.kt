// Stands in for the options passed with the cloud-messaging Messenger IPC client.
package apiclient

open class ConnectionOptions
