/*
 * Applies a picked day: it ignores a repeat of the current day, maps position 0 to no day,
 * revalidates, refreshes the texts and reports the change.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget

class DayChangeListener (private val view : DatePickerView) : (Int) -> Unit {
    override fun invoke(position: Int) {
        view.selectedDay.let { if (it != null && it == position) {
            return
        } }
        view.selectedDay = position.takeIf{ it != 0 }
        view.checkDateValid()

        view.updateTextViews()
        view.contentDebounceChangeListener?.invoke(view.getFormValue(), view)
    }
}
