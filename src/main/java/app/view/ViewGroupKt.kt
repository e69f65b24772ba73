package app.view

import android.view.View
import android.view.ViewGroup

/**
 * 通过 group[index] 取到子View
 * @receiver ViewGroup
 * @param i Int
 * @return View
 */
operator fun ViewGroup.get(i: Int): View {
    // getChildAt gives null for an out-of-range index; this throws instead.
    return getChildAt(i) ?: throw IndexOutOfBoundsException("Index: $i, Size: $childCount")
}

/**
 * 取得View中的所有Child View
 * for(child in group.children)
 * @receiver ViewGroup
 */
val ViewGroup.children: Sequence<View>
    get() = object : Sequence<View> {
        override fun iterator(): Iterator<View> = this@children.iterator()
    }

/**
 * for(child in group)
 * @receiver ViewGroup
 * @return MutableIterator<View>
 */
operator fun ViewGroup.iterator(): MutableIterator<View> {
    return object : MutableIterator<View> {
        var index =0
        override fun hasNext() = index < childCount
        override fun next() = getChildAt(index++) ?: throw IndexOutOfBoundsException()
        override fun remove() {
            // Index steps back so the child that shifts into the removed slot is not skipped.
            removeViewAt(--index)
        }
    }
}
