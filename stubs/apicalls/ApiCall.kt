// Stands in for Play services base's BaseImplementation.ApiMethodImpl (a queued API call).
package apicalls

open class ApiCall
