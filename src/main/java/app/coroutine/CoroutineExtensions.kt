/*
 * Throws an exception from a coroutine only after a round trip through Dispatchers.Default, so the
 * caller first suspends and later resumes exceptionally.
 */
package app.coroutine

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers

/**
 * Suspends, then resumes the caller with the given [exception] through a dispatcher.
 */
suspend fun suspendAndThrow(exception: Exception): Nothing {
	return suspendCoroutineUninterceptedOrReturn<Nothing> { continuation ->
		Dispatchers.Default.dispatch(continuation.context, Runnable {
			continuation.intercepted().resumeWithException(exception)
		})
		// Because this always returns the suspended marker, the exception is never raised in the
		// caller's current frame.
		COROUTINE_SUSPENDED
	}
}
