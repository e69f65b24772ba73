package app.analytics4;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    public final DialogController controller;

    public DialogDismissListener(DialogController dialogController){
        controller = dialogController;
    }

    /**
     * <p>This method will be invoked when a button in the dialog is clicked.</p>
     *
     * @param dialogInterface The dialog that received the click.
     * @param i               The button that was clicked (e.g.
     *                        {@link DialogInterface#BUTTON1}) or the position
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        try {
            // Dismisses first and then drops the shared reference, so the controller stops
            // tracking a closed dialog. If dismiss throws, the reference stays set.
            dialogInterface.dismiss();
            controller.dialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
