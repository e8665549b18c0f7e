// Stand-in for the request type of an outside library's lookup interface.
package app.request

class LookupRequest(@JvmField val key: Any?)
