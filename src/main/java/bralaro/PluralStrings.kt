/*
 * Holds the singular and plural text forms; `toString` prints them as `Plural(one=…, other=…)`.
 */
package bralaro

data class PluralStrings(
    val one: String,
    val other: String
) {
    override fun toString(): String = "Plural(one=$one, other=$other)"
}
