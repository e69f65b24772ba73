package com.alnoro.jallator.workflow.pages.payment;

import android.content.DialogInterface;

/**
 * Dismisses the dialog when a button is clicked.
 */
public final class DismissOnClickListener implements DialogInterface.OnClickListener {

  /**
   * Closes the dialog whichever button was pressed.
   */
  @Override
  public final void onClick(DialogInterface dialogInterface, int which) {
    dialogInterface.dismiss();
  }
}
