// Stand-in for okhttp's Exchange.ResponseBodySource.
package exchange

import stream.DataSource
import transport.Transfer

class BodySource(@JvmField val transfer: Transfer, @JvmField val delegate: Any?, @JvmField val contentLength: Long) : DataSource
