/*
 * Compares in reverse natural order by swapping its arguments, and reversed() returns
 * AscendingComparator.
 */
package sort

object DescendingComparator : Comparator<Comparable<Any>> {

    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
        return b.compareTo(a)
    }

    override fun reversed(): Comparator<Comparable<Any>> {
        return AscendingComparator
    }
}
