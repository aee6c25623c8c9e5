/*
 * Adapts a Kotlin boolean function to java.util.function.Predicate, returning that function's
 * result for each tested item.
 */
package app.home.callbacks

import java.util.function.Predicate

class FilterPredicate(val function: (Any?) -> Boolean, val kind: Int) : Predicate<Any?> {
    override fun test(item: Any?): Boolean {
        when (kind) {
            0 -> return function(item)
            else -> return function(item)
        }
    }
}
