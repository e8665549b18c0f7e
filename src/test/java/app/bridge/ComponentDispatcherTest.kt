/*
 * Robolectric tests of the bridge. The first builds an in-memory SQLite store of transport
 * contexts and events, then runs the router's database task. It checks that exactly the contexts
 * with events are scheduled, with their backend name, priority and decoded extras. The second
 * encodes a tiny PNG and checks the bitmap the dispatcher decodes from it.
 */
package app.bridge

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Base64
import app.eventstore.EventStoreHolder
import app.scheduling.BatchHolder
import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.TransportContext
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ComponentDispatcherTest {
    @Test
    fun schedulesEachTransportContextThatHasEvents() {
        // A null name gives an in-memory database at version 1, and onCreate builds only the two
        // tables the read needs.
        val helper = object : SQLiteOpenHelper(RuntimeEnvironment.getApplication(), null, null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT, priority INTEGER, extras TEXT)")
                db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER)")
            }
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
        // use closes the helper, and with it the database, when the block ends.
        helper.use {
            helper.writableDatabase.run {
                // Context 1 carries Base64 extras and context 2 none. Context 3 gets no events, so
                // it must not be scheduled.
                execSQL("INSERT INTO transport_contexts VALUES (1, 'cct', 2, ?), (2, 'cct', 0, NULL), (3, 'idle', 1, NULL)", arrayOf(Base64.encodeToString(byteArrayOf(1, 2, 3), 0)))
                // Context 1 has two events, yet it must be scheduled only once.
                execSQL("INSERT INTO events (context_id) VALUES (1), (1), (2)")
            }
            // The scheduling callback appends here, so its order and any repeats stay visible.
            val scheduled = ArrayList<TransportContext>()
            // The event store's read of the contexts to schedule, as the transport's work initializer runs it.
            NativeEventRouter(9, BatchHolder(EventStoreHolder(helper, { 0L }, EventStoreHolder.Config(0L)), { context, _, _ -> scheduled.add(context) })).runDatabaseTask()

            // A stored priority of 2 must come back as HIGHEST and 0 as DEFAULT. The extras must
            // be decoded back to the bytes 1, 2, 3, or null when absent.
            assertEquals(
                setOf(Triple("cct", Priority.HIGHEST, listOf<Byte>(1, 2, 3)), Triple("cct", Priority.DEFAULT, null)),
                scheduled.map { Triple(it.backendName, it.priority, it.extras?.toList()) }.toSet()
            )
            // A set would hide a repeat, so the size check catches a context scheduled twice.
            assertEquals(2, scheduled.size)
        }
    }

    @Test
    fun decodesImageBytesIntoABitmap() {
        // ImageIO writes a blank 3 by 2 ARGB image as PNG bytes on the host JVM.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB), "png", it) }.toByteArray()

        // The length argument is the whole array, so all the bytes are decoded.
        val bitmap = ComponentDispatcher.decodeBitmap(png, png.size)
        // Width and height are compared as a pair, so a swap fails.
        assertEquals(listOf(3, 2), listOf(bitmap.width, bitmap.height))
    }
}
