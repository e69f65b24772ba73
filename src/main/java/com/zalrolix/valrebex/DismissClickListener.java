/*
 * Dialog button handler that closes the dialog it was clicked in, whichever button fired.
 */
package com.zalrolix.valrebex;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
  @Override
  public void onClick(DialogInterface dialog,int which) {
    dialog.dismiss();
  }
}
