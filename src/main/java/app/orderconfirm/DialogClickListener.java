/*
 * Dialog button listener whose action depends on mode. Modes 0 to 2 do nothing in the listener, so
 * only the AlertDialog's default button behaviour closes the dialog. Modes 3 to 7 dismiss it, and
 * any other mode dismisses it while catching and printing exceptions.
 */
package app.orderconfirm;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
   public final int mode;

   public DialogClickListener(int mode) {
      this.mode = mode;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      switch (this.mode) {
         case 0:
            break;
         case 1:
            break;
         case 2:
            break;
         case 3:
            dialog.dismiss();
            break;
         case 4:
            dialog.dismiss();
            break;
         case 5:
            dialog.dismiss();
            break;
         case 6:
            dialog.dismiss();
            break;
         case 7:
            dialog.dismiss();
            break;
         default:
            try {
               dialog.dismiss();
            } catch (Exception e) {
               e.printStackTrace();
            }
      }

   }
}
