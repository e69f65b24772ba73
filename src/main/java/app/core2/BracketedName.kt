/*
 * Wraps a string so it prints inside angle brackets; for example, abc prints as <abc>.
 */
package app.core2

internal class BracketedName(@JvmField val text: String) {
    override fun toString(): String = "<$text>"
}
