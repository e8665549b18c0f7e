// Stands in for Play services base's Api descriptor.
package apis

open class ApiDescriptor
