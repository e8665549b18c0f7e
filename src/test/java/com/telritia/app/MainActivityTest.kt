/*
 * Defines callChannel, the helper the activity tests use to play the Dart side, and checks that
 * the started activity is resumed and answers isEsimCompatible. As the tests read replies, a
 * success arrives as a one-element list, an error as code, message and details, and an unknown
 * method as null.
 */
package com.telritia.app

import android.content.Context
import android.os.Looper
import android.telephony.euicc.EuiccManager
import io.flutter.plugin.common.MethodCall
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Plays the Dart side: sends a method call on a channel of the activity's engine (replies posted to the main thread included). */
fun MainActivity.callChannel(channel: String, method: String, arguments: Any? = null): Any? {
    // Starts as a sentinel so that a missing reply shows up in an assertion rather than reading as
    // null.
    var reply: Any? = "no reply"
    flutterEngine!!.dartExecutor.send(channel, MethodCall(method, arguments)) { reply = it }
    // Idling the main looper delivers any reply the handler posted to the main thread before the
    // value is read.
    shadowOf(Looper.getMainLooper()).idle()
    return reply
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val controller = Robolectric.buildActivity(MainActivity::class.java)

    private fun start(): MainActivity = controller.setup().get()

    @After
    fun end() = controller.close()

    @Test
    fun startRegistersThePluginsAndAnswersTheEsimCheck() {
        val activity = start()
        assertTrue(activity.isResumed)
        // Enables the eUICC manager's shadow, so the compatibility check sees an enabled manager.
        shadowOf(activity.getSystemService(Context.EUICC_SERVICE) as EuiccManager).setIsEnabled(true)
        val reply = activity.callChannel("esim_compatibility", "isEsimCompatible")
        println("MainActivity started and resumed; esim_compatibility isEsimCompatible (eUICC manager enabled) -> $reply")
        assertEquals(listOf(true), reply)
    }

    @Test
    fun anotherMethodIsNotImplemented() {
        assertNull(start().callChannel("esim_compatibility", "somethingElse"))
    }
}
