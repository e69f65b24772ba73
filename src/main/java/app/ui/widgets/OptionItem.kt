/*
 * Option state shared by the list rows: not selected and enabled by default, plus an untyped
 * payload.
 */
package app.ui.widgets

open class OptionItem(
  var selected: Boolean = false,
  var payload: Any? = null,
  var enabled: Boolean = true)
