/*
 * Supplies random values from the calling thread's ThreadLocalRandom, and c draws from the from
 * value inclusive up to the until value exclusive.
 */
package random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomProvider : u2.a_2() {
    override fun d(): Random {
        return ThreadLocalRandom.current()
    }

    override fun c(from: Int, until: Int): Int {
        return ThreadLocalRandom.current().nextInt(from, until)
    }
}
