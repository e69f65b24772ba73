/*
 * Holds shared mutable state: a set of AtomicIntegers and one counter.
 */
package gallery.google

import java.util.concurrent.atomic.AtomicInteger

object GalleryCounters {

    val albumCounters = mutableSetOf<AtomicInteger>()
    val initialValue = 0
    val counter = AtomicInteger(0)

}
