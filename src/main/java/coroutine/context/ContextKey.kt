/*
 * Key built on a base key. topKey follows nested ContextKeys down to the first key that is not
 * one.
 */
package coroutine.context

abstract class ContextKey<B : CoroutineContext.Element, out E : B>(
    baseKey: CoroutineContext.Key<B>,
    val safeCast: (CoroutineContext.Element) -> E?
) : CoroutineContext.Key<E> {
    // the actual top-most key
    val topKey: CoroutineContext.Key<*> = if (baseKey is ContextKey<*, *>) baseKey.topKey else baseKey
}
