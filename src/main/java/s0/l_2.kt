/*
 * Plain holder of a session folder's ids and folder file. i repeats backendId, so both are null
 * when no id was read.
 */
package s0

import java.io.File

/**
 * A legacy session folder as read from disk: its name is the local session id, the id read from
 * its .usid file the backend id; d is 2 when such an id was read, else 3.
 */
class l_2(
    @JvmField val localId: String,
    @JvmField val backendId: String?,
    @JvmField val d: Int,
    @JvmField val v: File
) {
    @JvmField val i: String? = backendId
}
