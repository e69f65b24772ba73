/*
 * Draws random numbers from the calling thread's ThreadLocalRandom. In a ranged draw, from is
 * included and to is excluded, and the call throws when from is not below to.
 */
package util.random

import app.random.AbstractRandom
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : AbstractRandom() {
    override fun getImpl(): Random {
        return ThreadLocalRandom.current()
    }

    override fun nextIntRange(from: Int, to: Int): Int {
        return ThreadLocalRandom.current().nextInt(from, to)
    }
}
