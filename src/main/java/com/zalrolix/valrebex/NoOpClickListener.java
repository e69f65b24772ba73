/*
 * Dialog button handler that does nothing, so AlertDialog's own dismissal alone applies.
 */
package com.zalrolix.valrebex;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
  @Override
  public void onClick(DialogInterface dialog,int which) {
  }
}
