/*
 * Walks a j_2 by index from zero, stopping when the index reaches f() and reading each value
 * through g; remove always throws.
 */
package app.collections

import app.collections.j_2

/**
 * 遍历Iterator值
 * @return Iterator<T>
 */
fun <T> j_2<T>.valueIterator(): Iterator<T> {
    return object : MutableIterator<T> {
        var index = 0
        override fun hasNext(): Boolean = index < f()
        override fun next(): T = g(index++)
        override fun remove(): Unit = throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }
}
