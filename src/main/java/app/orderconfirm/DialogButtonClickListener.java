/*
 * Closes the dialog whenever one of its buttons is pressed. Every branch of the mode switch calls
 * dismiss, including mode 2 and any unlisted mode, which fall to default, so mode never changes
 * the outcome.
 */
package app.orderconfirm;

import android.content.DialogInterface;

public final class DialogButtonClickListener implements DialogInterface.OnClickListener {
    public final int mode;

    public DialogButtonClickListener(int mode) {
        this.mode = mode;
    }


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(this.mode) {
            case 0:
                dialog.dismiss();
                break;
            case 1:
                dialog.dismiss();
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
            // Mode 8 is the only branch that catches an exception thrown by dismiss and prints it
            // instead of letting it propagate.
            case 8:
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 9:
                dialog.dismiss();
                break;
            case 10:
                dialog.dismiss();
                break;
            default:
                dialog.dismiss();
        }

    }
}
