/*
 * Checks which Verbose levels reach Android's log: warnings go out once it is configured, debug
 * levels also need the debug flag, and nothing goes out while it is off.
 */
package com.uxcam.screenaction.log

import android.util.Log
import app.lifecycle.ThrowableLogMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class VerboseTest {
    /**
     * Verbose's configuration is shared, so each test puts it back to off.
     */
    @After
    fun reset() = Verbose.configure(false)

    /**
     * Keeps only entries under Verbose's own tags, so other logging cannot disturb the list, and
     * formats each one as type, tag and message.
     */
    private fun logged() = ShadowLog.getLogs().filter { log -> Verbose.LogTag.values().any { it.tag == log.tag } }
        .map { "${it.type}|${it.tag}|${it.msg}" }

    @Test
    fun writesEnabledLevelsWithTheirTagAndDropsTheDebugOnes() {
        Verbose.configure(true)
        // The throwable message is written with a fixed occlusion prefix ahead of the exception's
        // own message.
        Verbose.w(ThrowableLogMessage(IllegalStateException("engine gone"), 3), Verbose.LogTag.OCCLUSION)
        Verbose.debugE(LogMessage { "dropped" })
        assertEquals(listOf("${Log.WARN}|${Verbose.LogTag.OCCLUSION.tag}|AI text occlusion fallback is missing: engine gone"), logged())
    }

    @Test
    fun debugLevelsNeedBothFlagsAndNothingIsWrittenWhenOff() {
        Verbose.i(LogMessage { "off" })
        Verbose.configure(true, debugEnabled = true)
        Verbose.debugV(LogMessage { "frame" }, Verbose.LogTag.RECORDING)
        assertEquals(listOf("${Log.VERBOSE}|${Verbose.LogTag.RECORDING.tag}|frame"), logged())
    }
}
