/*
 * Gives a continuation a wrapper from its context's ContinuationInterceptor, built on first
 * request and cached, and lets it hand that wrapper back. intercepted() fills the cache.
 * releaseIntercepted() releases the wrapper and leaves CompletedContinuation, which later
 * intercepted() calls return.
 */
package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

/** Continuation that caches the version of itself wrapped by the context's [ContinuationInterceptor]. */
abstract class InterceptedContinuation(
    completion: Continuation<Any?>?,
    private val _context: CoroutineContext?
) : BaseContinuation(completion) {

    @Transient
    private var intercepted: Continuation<Any?>? = null

    public override val context: CoroutineContext
        get() = _context!!

    constructor(completion: Continuation<Any?>?) : this(
        completion,
        completion?.context
    )

    fun intercepted(): Continuation<Any?> {
        // With no interceptor in the context, the continuation itself is cached, and
        // releaseIntercepted skips the release for it.
        return intercepted ?: (this.context[ContinuationInterceptor]?.interceptContinuation(this) ?: this)
            .also { intercepted = it }
    }

    override fun releaseIntercepted() {
        val intercepted = this.intercepted
        if (intercepted != null && intercepted !== this) {
            this.context[ContinuationInterceptor]!!.releaseInterceptedContinuation(intercepted)
        }
        this.intercepted = CompletedContinuation
    }
}
