/*
 * Ignores the Boolean and is true once count reaches threshold, e.g. 3 >= 3.
 */
package app.chatgpt3

class CountAtLeast(private val threshold: Int) : (Boolean, Int) -> Boolean {
    override fun invoke(t1: Boolean, count: Int): Boolean = count >= threshold
}
