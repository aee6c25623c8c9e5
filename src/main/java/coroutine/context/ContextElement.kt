/*
 * Base for a single element that is also its own context. fold applies the operation to it once,
 * lookup and removal compare keys through ElementDefaults, and adding another context goes through
 * Plus.
 */
package coroutine.context

abstract class ContextElement(final override val key: CoroutineContext.Key<*>) : CoroutineContext.Element {

    final override fun plus(context: CoroutineContext): CoroutineContext =
            CoroutineContext.Plus.plus(this, context)

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext =
            CoroutineContext.Element.ElementDefaults.minusKey(this, key)

    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? =
            CoroutineContext.Element.ElementDefaults.get(this, key)

    final override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R =
            operation(initial, this)
}
