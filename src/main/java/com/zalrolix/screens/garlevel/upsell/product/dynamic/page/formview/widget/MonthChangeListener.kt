/*
 * Applies a picked month unless it equals the current one: position 0 clears the month, then the
 * day is revalidated, the texts are refreshed and the change is reported.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget

class MonthChangeListener(private val view : DatePickerView) : (Int) -> Unit {
    override fun invoke(position: Int) {
            if (view.selectedMonth == null || view.selectedMonth!! != position) {
                view.selectedMonth = position.takeIf{ it != 0 }
                view.checkDateValid()
                view.updateTextViews()
                view.contentDebounceChangeListener?.invoke(view.getFormValue(), view)
            }
    }
}
