// Stand-in for Play-services-maps' binder proxy base (the IGoogleMapDelegate side): parcels in, transact, reply out.
package mapsdelegate

import android.os.IBinder
import android.os.Parcel

open class MapDelegate(@JvmField val remote: IBinder, @JvmField val descriptor: String) {
    constructor(remote: IBinder, descriptor: String, kind: Int) : this(remote, descriptor)

    fun obtainParcel(): Parcel {
        val data = Parcel.obtain()
        data.writeInterfaceToken(descriptor)
        return data
    }

    fun transact(data: Parcel, code: Int): Parcel {
        val reply = Parcel.obtain()
        try {
            remote.transact(code, data, reply, 0)
            reply.readException()
        } catch (e: RuntimeException) {
            reply.recycle()
            throw e
        } finally {
            data.recycle()
        }
        return reply
    }

    fun transactOneway(data: Parcel, code: Int) {
        val reply = Parcel.obtain()
        try {
            remote.transact(code, data, reply, 0)
            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }
}
