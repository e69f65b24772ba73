/*
 * Accepts a Boolean and does nothing with it, returning Unit.
 */
package app.config

object BooleanIgnorer : Function1<Boolean, Unit> {
    override fun invoke(bool: Boolean) {
    }
}
