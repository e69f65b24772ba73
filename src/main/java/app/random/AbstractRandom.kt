/*
 * Adapts a java.util.Random from subclasses to RandomBase; each override fetches it anew through
 * getImpl.
 */
package app.random

import java.util.Random

/**
 * [Random] 的包装器，实现 [RandomBase] 类中的随机数生成操作。
 */
abstract class AbstractRandom : RandomBase() {
    /** 返回底层 [Random] 实例。 */
    abstract fun getImpl(): Random

    /**
     * Draws a full 32-bit int and hands it to takeUpperBits with bitCount.
     */
    final override fun nextBits(bitCount: Int): Int =
        takeUpperBits(getImpl().nextInt(), bitCount)

    final override fun nextInt(): Int = getImpl().nextInt()

    final override fun nextInt(until: Int): Int = getImpl().nextInt(until)
}
