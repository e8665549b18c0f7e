// Stand-in for Play services cloud-messaging's internal Messenger request (id, what, data, one-way flag).
package rpc

import android.os.Bundle

class MessageRequest(@JvmField val id: Int, @JvmField val what: Int, @JvmField val data: Bundle, @JvmField val oneWay: Int)
