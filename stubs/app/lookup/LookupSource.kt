// Stand-in for an outside library's lookup interface (answers a request with a result or null).
package app.lookup

import app.request.LookupRequest

interface LookupSource {
    fun lookupResult(request: LookupRequest): Any?
}
