package app.random

import app.platform.PlatformSupport
import java.io.Serializable

/**
 * 用于生成伪随机比特（[0, 1]）的通用源。可作为调用者的最小接口。
 */
abstract class RandomBase {
    /**
     * 返回一个 [Int] 类型的随机值，该值由 [bitCount] 个随机比特构成，其他位为 0。
     *
     * @param bitCount 用于生成 [Int] 值的比特数。
     */
    public abstract fun nextBits(bitCount: Int): Int

    /**
     * 返回一个随机 [Int] 值，从 2^32 个可能值中均匀抽取。
     *
     * 包含在范围 `[Int.MIN_VALUE, Int.MAX_VALUE]` 内。
     */
    public open fun nextInt(): Int = nextBits(32)

    /**
     * 返回一个随机 [Int] 值，从 0（包含）到指定边界 `until` 的范围内均匀抽取该值。
     *
     * 包含在范围 `[0, until)` 内。
     *
     * @param until 随机值的上界（不包括）。
     */
    public open fun nextInt(until: Int): Int = nextInt(0, until)

    /**
     * 返回一个随机 [Int] 值，从指定范围 `[from, until)` 内均匀抽取该值。
     *
     * 包含在范围 `[from, until)` 内。
     *
     * @param from 随机值范围的下界（包括）。
     * @param until 指定范围的上界（不包括）。
     */
    public open fun nextInt(from: Int, until: Int): Int {
        checkRangeBounds(from, until)
        val range: Int = until - from
        // A non-positive difference comes from Int overflow. For example, from = -2_000_000_000
        // and until = 2_000_000_000 wrap to a negative range, so full-range draws are retried
        // until one lands in [from, until).
        return if (range <= 0 && range != Int.MIN_VALUE) {
            var n: Int
            do {
                n = nextInt()
            } while (n < from || n >= until)
            n - from
        } else {
            // This test holds for powers of two: 8 and -8 == 8 passes, while 6 and -6 == 2 fails.
            if (range and -range == range) {
                // 范围是 2 的幂次
                val bitCount = fastLog2(range)
                nextBits(bitCount)
            } else {
                var v: Int
                var bits: Int
                do {
                    // Shifting right unsigned leaves a non-negative 31-bit value, so % range never
                    // goes negative.
                    bits = nextInt().ushr(1)
                    // A draw is rejected when bits - v + range - 1 overflows negative, meaning
                    // bits falls in the last partial block of size range. This keeps every residue
                    // equally likely.
                    v = bits % range
                } while (bits - v + (range - 1) < 0)
                v
            }
        } + from
    }

    /**
     * Every override delegates to defaultRandom, which is chosen once when the companion is
     * initialised.
     */
    public companion object Default : RandomBase(), Serializable {

        /** 默认随机源，以下所有调用都委托给它。 */
        @JvmField
        val defaultRandom: RandomBase = PlatformSupport.current.defaultPlatformRandom()

        // 序列化时以 [SerializedDefault] 代替本对象
        private fun writeReplace(): Any = SerializedDefault

        // 以下重写将调用委托给默认随机源。

        public override fun nextInt(): Int = defaultRandom.nextInt()

        public override fun nextInt(until: Int): Int = defaultRandom.nextInt(until)

        public override fun nextInt(from: Int, until: Int): Int = defaultRandom.nextInt(from, until)

        public override fun nextBits(bitCount: Int): Int = defaultRandom.nextBits(bitCount)

        /** [Default] 的序列化形式，反序列化时还原为 [Default]。 */
        object SerializedDefault : Serializable {
            private const val serialVersionUID: Long = 0L

            // Deserialization resolves to the existing Default object, so no second instance
            // appears.
            private fun readResolve(): Any = Default
        }
    }
}
