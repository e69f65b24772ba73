/*
 * Holds one selectable option's label, id, optional tag and selection flag.
 */
package bralaro

class SizeOption(
    val text: String,
    val id: String,
    var tag:Any?,
    var selected: Boolean
)
