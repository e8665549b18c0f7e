// Stands in for Play services base's Api.Client.
package apis

interface ApiClient
