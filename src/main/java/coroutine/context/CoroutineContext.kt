/*
 * Defines keyed contexts and their shared defaults. Plus folds the added context into the left
 * one: each element first drops any entry with its key and is then added on top. An entry under
 * CoroutineKeyHolder.PadState is then moved back to the outermost place.
 */
package coroutine.context

interface CoroutineContext {

    interface Element : CoroutineContext {

        object ElementDefaults {
            /**
             * Keys are compared with equals, and a match is cast to the requested type without a
             * check.
             */
            @JvmStatic
            fun <E : Element> get(element: Element, key: Key<E>): E? =
                    @Suppress("UNCHECKED_CAST")
                    if (element.key == key) element as E else null

            @JvmStatic
            fun minusKey(element: Element, key: Key<*>): CoroutineContext =
                    if (element.key == key) EmptyCoroutineContext else element
        }

        val key: Key<*>
    }

    interface Key<E : Element>

    object Plus {

        @JvmStatic
        fun plus(left: CoroutineContext, context: CoroutineContext): CoroutineContext =
                if (context === EmptyCoroutineContext) left else
                    context.fold(left) { acc, element ->
                        val removed = acc.minusKey(element.key)
                        if (removed === EmptyCoroutineContext) element else {
                            // Keeping the PadState element outermost lets CombinedContext.get find
                            // it at the first node it checks.
                            val interceptor = removed[CoroutineKeyHolder.PadState]
                            if (interceptor == null)
                                CombinedContext(element, removed) else {
                                val left2 = removed.minusKey(CoroutineKeyHolder.PadState)
                                // If PadState was the only other entry, the result pairs it with
                                // the new element.
                                if (left2 === EmptyCoroutineContext) {
                                    CombinedContext(interceptor, element)
                                } else {
                                    CombinedContext(interceptor, CombinedContext(element, left2))
                                }
                            }
                        }
                    }
    }

    operator fun plus(context: CoroutineContext): CoroutineContext

    fun minusKey(key: Key<*>): CoroutineContext

    operator fun <E : Element> get(key: Key<E>): E?

    fun <R> fold(initial: R, operation: (R, Element) -> R): R
}
