/*
 * Any hashCode call throws NullPointerException; equals and toString come from Any.
 */
package app.analytics.model

class UnusedHashStub {
    override fun hashCode(): Int {
        throw NullPointerException()
    }
}
