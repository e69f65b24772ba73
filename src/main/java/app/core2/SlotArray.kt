/*
 * Growable array of atomic slots. Reads past the end return null. Writes past the end copy every
 * slot into a larger array and publish it through the volatile field.
 */
package app.core2

import java.util.concurrent.atomic.AtomicReferenceArray

internal class SlotArray<T>(initialSize: Int) {
    @Volatile
    private var array = AtomicReferenceArray<T>(initialSize)

    fun size(): Int = array.length()

    operator fun get(index: Int): T? {
        val array = this.array
        return if (index < array.length()) array.get(index) else null
    }

    // Grows to at least twice the current size when the index is out of range
    operator fun set(index: Int, value: T?) {
        val array = this.array
        val size = array.length()
        if (index < size) {
            array.set(index, value)
        } else {
            // With size 4, writing index 5 gives max(6, 8) = 8 slots, and writing index 20 gives
            // 21 slots.
            val newSize =
                maxOf<Int>(index + 1, size * 2)
            val newArray = AtomicReferenceArray<T>(newSize)
            for (i in 0 until size) newArray[i] = array[i]
            newArray[index] = value
            this.array = newArray
        }
    }
}
