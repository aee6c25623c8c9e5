/*
 * Holds a coroutine context as a linked chain, where each node pairs one element with the context
 * to its left. Lookups and removals walk the chain node by node. fold visits the left side before
 * each node's element. Equality needs equal sizes and every element of this found by key in the
 * other chain.
 */
package coroutine.context

import java.io.Serializable
import util.CommonUtils

/**
 * Persistent context for coroutine.
 */
internal class CombinedContext(
    @JvmField val element: CoroutineContext.Element,
    @JvmField val left: CoroutineContext
) : CoroutineContext, Serializable {

    override fun plus(context: CoroutineContext): CoroutineContext =
        CoroutineContext.Plus.plus(this, context)

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        // A match here leaves exactly left, because chains built by Plus hold each key once.
        element[key]?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            // Returning this when nothing changed keeps identity. A chain cut down to one element
            // becomes that element instead of wrapping EmptyCoroutineContext.
            newLeft === left -> this
            newLeft === EmptyCoroutineContext -> element
            else -> CombinedContext(element, newLeft)
        }
    }

    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        // Use iteration to walk the context chain
        var cur = this
        while (true) {
            cur.element[key]?.let { return it }
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                return next[key]
            }
        }
    }

    /**
     * Left is folded first, so elements come innermost first and this node's element comes last.
     */
    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R =
        operation(left.fold(initial, operation), element)

    private fun size(): Int {
        var cur = this
        // The count starts at 2 because the last node's left is a single element. For C(a, C(b,
        // c)), one step adds 1 and the method returns 3.
        var size = 2
        while (true) {
            cur = cur.left as? CombinedContext ?: return size
            size++
        }
    }

    private fun contains(element: CoroutineContext.Element): Boolean =
        get(element.key) == element

    private fun containsAll(context: CombinedContext): Boolean {
        var cur = context
        while (true) {
            if (!contains(cur.element)) return false
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                return contains(next as CoroutineContext.Element)
            }
        }
    }

    override fun equals(other: Any?): Boolean =
        this === other || other is CombinedContext && other.size() == size() && other.containsAll(this)

    override fun hashCode(): Int = left.hashCode() + element.hashCode()

    override fun toString(): String =
        CommonUtils.appendStringAndChar(StringBuilder("["), fold("") { acc, element ->
            if (acc.isEmpty()) element.toString() else "$acc, $element"
        }, ']')
}
