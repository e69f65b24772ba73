/*
 * Finds the last value a stepped progression from start actually reaches without passing end.
 */
package app.util5

//这段函数的目的是为了根据给定的起始值、结束值和步长，计算出一个等差数列中最后一个元素的值。
internal fun getProgressionLastElement(start: Int, end: Int, step: Int): Int = when {
    // For start 1, end 9, step 3: 9 mod 3 is 0, minus 1 gives -1, which mod 3 is 2, so the result
    // is 9 - 2 = 7.
    step > 0 -> if (start >= end) end else end - differenceModulo(end, start, step)
    step < 0 -> if (start <= end) end else end + differenceModulo(start, end, -step)
    else -> throw kotlin.IllegalArgumentException("Step is zero.")
}

private fun differenceModulo(a: Int, b: Int, c: Int): Int {
    val mod = a.mod1(c).mod1(c) - b.mod1(c).mod1(c)
    return mod.mod1(c)
}

private fun Int.mod1(other: Int): Int {
    val mod = this % other
    return if (mod >= 0) mod else mod + other
}
