// Stand-in for okhttp's Exchange.RequestBodySink.
package exchange

import stream.DataSink
import transport.Transfer

class BodySink(@JvmField val transfer: Transfer, @JvmField val delegate: Any?, @JvmField val contentLength: Long) : DataSink
