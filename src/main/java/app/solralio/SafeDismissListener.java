/*
 * Dialog button listener that dismisses the dialog and prints, rather than rethrows, any exception
 * from dismiss.
 */
package app.solralio;

import android.content.DialogInterface;

public final class SafeDismissListener implements DialogInterface.OnClickListener
{
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    try
    {
      dialog.dismiss();
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
