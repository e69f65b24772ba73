package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget

/**
 * Applies a picked year index and ignores a repeat of the current one.
 */
class YearChangeListener (private val view : DatePickerView) : (Int) -> Unit {
    override fun invoke(position: Int) {
        view.selectedYearIndex.let {
                if (it != null && it == position) {
                    return
                }
            }
            // Position 0 is the don't-know entry; revalidation is skipped because a day that is
            // valid in some year stays valid without one.
            if (position == 0) {
                view.selectedYearIndex = null
            } else {
                view.selectedYearIndex = position
                view.checkDateValid()
            }

        view.updateTextViews()
        view.contentDebounceChangeListener?.invoke(view.getFormValue(), view)
    }
}
