/*
 * Immutable value that pairs a category's id and name with an integer weight.
 */
package app.layout3

data class DynamicCategory(
    val id: String,
    val name: String,
    val weight: Int
)
