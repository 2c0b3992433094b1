/*
 * Drives PlatformHandler through its callback methods and checks where each outcome lands: a
 * Completer's future, a ResultSink, a RecordingSession's finalized code, a CountDownLatch or a
 * FlowCollector. Each handler is built from a kind number and the object it reports to.
 */
package app.platform

import camera.CancellationException
import flow.FlowCollector
import futures.Completer
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import recording.RecordingSession
import results.ResultSink

/** Result forwarding, recording finalize, the task latch and the flow. */
@RunWith(RobolectricTestRunner::class)
class CallbacksTest {
    /** Keeps each outcome a sink receives. */
    private class Sink : ResultSink {
        val outcomes = ArrayList<Any?>()

        override fun complete(value: Any?) {
            outcomes.add(value)
        }

        override fun completeExceptionally(error: Throwable) {
            outcomes.add(error)
        }
    }

    @Test
    fun resultsReachTheCompleterOrTheSink() {
        val completer = Completer()
        PlatformHandler(1, completer).onSuccess("v")
        assertEquals("v", completer.future.get())
        val failed = Completer()
        val error = IOException("lost")
        PlatformHandler(1, failed).onError(error)
        // The exception reaches the future unchanged, so get throws an ExecutionException with it
        // as the cause.
        assertSame(error, assertThrows(ExecutionException::class.java) { failed.future.get() }.cause)

        val sink = Sink()
        PlatformHandler(23, sink).onSuccess(null)
        PlatformHandler(2, sink).onSuccess(5)
        PlatformHandler(2, sink).onError(error)
        PlatformHandler(2, sink).onError(CancellationException())
        // The Int 5 arrives as the Long 5L, and a CancellationException becomes a null completion
        // rather than an error.
        assertEquals(listOf(null, 5L, error, null), sink.outcomes)
    }

    @Test
    fun recordingFinalizesWithTheStoredOrChosenCode() {
        val session = RecordingSession("recording")
        session.recordingStopError = 4
        // On success, the finalize code is the stored recordingStopError, 4 here.
        PlatformHandler(8, session).onSuccess(null)
        assertEquals(4, session.finalizedError)

        val failing = RecordingSession("recording")
        PlatformHandler(8, failing).onError(IOException())
        // On error, the code is 8 when errorCause is unset and 6 when it is set.
        assertEquals(8, failing.finalizedError)
        val caused = RecordingSession("recording")
        caused.errorCause = IOException()
        PlatformHandler(8, caused).onError(IOException())
        assertEquals(6, caused.finalizedError)

        // Without an in-progress recording, onError fails a state check with this exact message.
        val ended = assertThrows(IllegalStateException::class.java) { PlatformHandler(8, RecordingSession()).onError(IOException()) }
        assertEquals("In-progress recording shouldn't be null", ended.message)
    }

    @Test
    fun eachListenerReleasesTheLatch() {
        // Any one of the three listener methods, called once on a fresh kind 11 handler, leaves
        // the latch count at zero.
        for (release in listOf<(PlatformHandler) -> Unit>({ it.onSuccess(null) }, { it.onFailure(Exception()) }, { it.signal() })) {
            val handler = PlatformHandler(11)
            release(handler)
            assertEquals(0L, (handler.target as CountDownLatch).count)
        }
    }

    private fun collect(source: PlatformHandler, collector: FlowCollector): Result<Unit> {
        var outcome: Result<Unit>? = null
        // startCoroutine runs the block on this thread until it first suspends. None of these
        // flows suspends, so outcome is set before the return and the !! holds.
        suspend { source.collect(collector) }.startCoroutine(Continuation(EmptyCoroutineContext) { outcome = it })
        return outcome!!
    }

    @Test
    fun flowPassesValuesOnAndReleasesTheCollector() {
        val seen = ArrayList<Any?>()
        val collector = object : FlowCollector {
            override suspend fun emit(value: Any?) {
                seen.add(value)
            }
        }
        assertEquals(Result.success(Unit), collect(PlatformHandler { emit(1); emit(2) }, collector))
        assertEquals(listOf<Any?>(1, 2), seen)

        var kept: FlowCollector? = null
        val error = IOException("stopped")
        // The block keeps the collector it was given, emits 3 and then throws, and the same error
        // comes back as the failure result.
        val failed = collect(PlatformHandler { kept = this; emit(3); throw error }, collector)
        assertSame(error, failed.exceptionOrNull())
        // Emitting through the kept collector after its collection has ended no longer reaches
        // seen, so 4 is missing.
        collect(PlatformHandler { kept!!.emit(4) }, collector)
        assertEquals(listOf<Any?>(1, 2, 3), seen)
    }
}
