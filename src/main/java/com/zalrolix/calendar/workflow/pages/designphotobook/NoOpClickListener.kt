/*
 * Dialog click listener whose onClick ignores the dialog and the pressed button.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook

import android.content.DialogInterface

class NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {}
}
