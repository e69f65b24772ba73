/*
 * Handles dialog button clicks for four cases chosen by type, with owner and arg cast to whatever
 * that case expects. Type 0 commits a calendar size and moves on, type 1 changes a book's product
 * option, type 2 forwards to a photo picker's listener, and any other type passes a number
 * picker's value to a callback.
 */
package app.calendar3

import android.content.DialogInterface
import app.calendar.CalendarSku
import com.zalrolix.calendar.mode.IxriTra
import com.zalrolix.calendar.mode.BookManager
import com.zalrolix.calendar.workflow.pages.calendarsize.CALCalendarSizeActivity
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignIxriTraActivity
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker
import com.zalrolix.fplib.workflow.selectphoto.v2.BaseSelectPhotoView
import com.zalrolix.views.CustomNumberPicker

class CalendarDialogClickListener(
    val type: Int,
    val owner: Any,
    val arg: Any,
) : DialogInterface.OnClickListener {

    /**
     * Puts the SKU in owner and the book in arg, the reverse of the argument order, which is what
     * case 1 expects.
     */
    constructor(book: IxriTra, sku: CalendarSku) : this(1, sku, book)

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (type) {
            0 -> {
                // A type that does not match the owner and arg types fails these casts with
                // ClassCastException.
                val activity = owner as CALCalendarSizeActivity
                val selectedSku = (arg as IxriTra).productOption
                activity.viewModel.saveSelectedSize(selectedSku)

                // The book is loaded by UUID and made current before navigating, so the following
                // screens work on it.
                val book = BookManager.instance.loadBook((arg as IxriTra?)!!.bookUuid)

                BookManager.instance.setCurrentBook(book)
                // A book with a holiday slot goes straight to design, while others first fetch
                // calendar instructions for the SKU's month count.
                if ((arg as IxriTra?)!!.holidaySlot != null) {
                    CALDesignIxriTraActivity.start(activity, true, true, true)
                } else {
                    activity.viewModel.loadCalendarAndNavigate(activity, selectedSku.monthCount, true)
                }
            }

            1 -> {
                (arg as IxriTra).changeProductOption(owner as CalendarSku?)
            }

            2 -> {
                // The listener is optional, but the dialog is dismissed either way.
                val photoWillType = owner as SelectPhotoPicker.PhotoWillSelectReturnType
                photoWillType.okListener?.onClick(dialog, which)
                dialog.dismiss()
            }
            else -> {
                // The owner is treated as a callback taking the picker's current value.
                val function = owner as (Int) -> Unit
                val selectedMonth = (arg as CustomNumberPicker).value
                function(selectedMonth)
            }
        }
    }
}
