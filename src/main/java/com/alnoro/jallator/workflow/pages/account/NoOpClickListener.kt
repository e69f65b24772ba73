/*
 * Dialog click listener that ignores clicks, leaving default dismissal.
 */
package com.alnoro.jallator.workflow.pages.account

import android.content.DialogInterface

class NoOpClickListener : DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface, which: Int) {}
}
