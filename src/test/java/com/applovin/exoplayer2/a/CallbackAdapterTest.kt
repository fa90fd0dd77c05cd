/*
 * Plain JUnit tests, without Robolectric, that each wrap one target object in CallbackAdapter,
 * call a single method and check what comes back or what the target recorded. One more test checks
 * that suspendAndThrow suspends before it throws.
 */
package com.applovin.exoplayer2.a

import app.coroutine.suspendAndThrow
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import ta.e_2
import u2.m_2

class CallbackAdapterTest {
    /**
     * b_2 keeps the last event time it was handed, so assertSame shows that invoke passed the very
     * same object through.
     */
    @Test
    fun invokeHandsTheEventTimeToTheListener() {
        val eventTime = b_2.a_2()
        val listener = b_2()
        CallbackAdapter(eventTime).invoke(listener)
        assertSame(eventTime, listener.lastEventTime)
    }

    @Test
    fun gGivesWhatTheTargetHolds() {
        assertEquals(7, CallbackAdapter(e_2(7)).g())
    }

    /**
     * The test expects f to return null, and the scheduler to record each context of the store
     * once, in order, with attempt 1.
     */
    @Test
    fun fSchedulesEveryActiveContextOnceWithAttemptOne() {
        val scheduler = m_2.Scheduler()
        assertNull(CallbackAdapter(m_2(m_2.Store(listOf("a", "b")), scheduler)).f())
        assertEquals(listOf("a", "b"), scheduler.contexts)
        assertEquals(listOf(1, 1), scheduler.attempts)
    }

    /**
     * "fetched" is an arbitrary result; the task must already be complete and hold the settings
     * object that was passed in.
     */
    @Test
    fun thenCompletesWithTheTargetWhateverTheResult() {
        val settings = com.google.firebase.remoteconfig.internal.a_2.a_3()
        val task = CallbackAdapter(settings).then("fetched")
        assertTrue(task.isComplete)
        assertSame(settings, task.result)
    }

    @Test
    fun suspendAndThrowSuspendsThenThrowsAtTheCall() = runBlocking {
        var thrown: Throwable? = null
        // UNDISPATCHED runs the coroutine on this thread up to its first suspension. That is why
        // isCompleted is still false right after launch. join then lets it resume, throw and land
        // in the catch.
        val call = launch(start = CoroutineStart.UNDISPATCHED) {
            try {
                suspendAndThrow(IllegalStateException("failed"))
            } catch (e: IllegalStateException) {
                thrown = e
            }
        }
        assertFalse(call.isCompleted)
        call.join()
        assertEquals("failed", thrown?.message)
    }
}
