/*
 * Walks AnalyticsSession through one session's phases and checks that a second start while it runs
 * cancels it and waits for the stop. A service start is granted only after both verification and
 * the context phase, and the lease it returns goes stale once that session stops.
 */
package app.session

import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsSessionTest {
    /**
     * Builds a context whose backend id is backend- plus the id, matching the fields of the
     * expected Stopping state.
     */
    private fun context(id: String) = SessionContext2(
        id, "backend-$id", RecordingConfig("backend-$id", true, true, 3, 4, null), File("/tmp/$id"), 0L
    )

    @Test
    fun sessionRunsThroughThePhasesAndAStartDuringRunQueuesBehindTheStop() = runBlocking {
        val lifecycle = AnalyticsSession(SessionClock())
        assertSame(lifecycle, AnalyticsSession.instance)

        assertSame(ProceedingState.INSTANCE, lifecycle.startSession3("a"))
        val a = context("a")
        assertTrue(lifecycle.verificationCompleted(a))
        // The service may start only after the context phase.
        assertTrue(lifecycle.requestServiceStart(a) is ServiceStartRejected)
        assertTrue(lifecycle.contextPhaseCompleted(a))
        val lease = (lifecycle.requestServiceStart(a) as ServiceStartReady).lease
        assertTrue(lifecycle.ackServiceStarted(lease))
        assertEquals(RunningSessionState(a), lifecycle.state.value)

        // Another session stops the running one and waits; the stop promotes it to Verifying.
        assertSame(Queued.INSTANCE, lifecycle.startSession3("b"))
        assertEquals(Stopping("a", "backend-a", StopReason.CANCELLED), lifecycle.state.value)
        // A second start of the queued b is reported as AlreadyQueued, not queued twice.
        assertSame(AlreadyQueued, lifecycle.startSession3("b"))
        // stopCompleted2 returns the queued id and moves it straight to Verifying.
        assertEquals("b", lifecycle.stopCompleted2())
        assertEquals(Verifying("b"), lifecycle.state.value)
        // The lease of the stopped session is stale.
        assertFalse(lifecycle.isLeaseActive(lease))
        println("lifecycle after queued start: ${lifecycle.state.value}")
    }
}
