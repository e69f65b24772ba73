/*
 * Handles a Throwable by printing its stack trace, returning nothing.
 */
package app.config

object ErrorPrinter : Function1<Throwable, Unit> {
    override fun invoke(t: Throwable) {
        t.printStackTrace()
    }
}
