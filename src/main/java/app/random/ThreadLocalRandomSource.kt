package app.random

import java.util.Random

/**
 * 将所有操作委托给 Java [Random] 的 [RandomBase] 实现。
 *
 * 底层 Random 实例按线程保存在 [ThreadLocal] 中。
 */
public class ThreadLocalRandomSource : AbstractRandom(){


    /** 实现 Random 时使用的 [ThreadLocal] */
    val implStorage = object : ThreadLocal<Random>() {
        // Each thread lazily gets its own Random on its first get, so instances are not shared
        // between threads.
        override fun initialValue(): Random = Random()
    }

    override fun getImpl(): Random {
        return implStorage.get()
    }
}
