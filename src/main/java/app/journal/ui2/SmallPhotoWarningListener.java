/*
 * Shows a warning dialog when the attached view is clicked, letting the user either replace the
 * photo or acknowledge the message. The replace button forwards a click to the journal view's
 * photo view, so replacing runs through that view's own click handler, while the OK button only
 * dismisses. The button colors are set after show(), because the dialog's buttons only exist once
 * it has been shown.
 */
package app.journal.ui2;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.product.journal.view.JournalView;

public final class SmallPhotoWarningListener implements View.OnClickListener {

    /**
     * Supplies the context, the resources and the photo view the dialog uses, so it must be
     * non-null before any click arrives.
     */
    public final JournalView view;

    public SmallPhotoWarningListener(JournalView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {

        AlertDialog.Builder builder = new AlertDialog.Builder(view.context);
        builder.setTitle(R.string.DLG_TITLE_WARNING_SMALL_PHOTO);
        builder
                .setMessage(R.string.low_resolution_message)
                .setNegativeButton(R.string.TXT_REPLACE, (dialog, which) -> view.m_photoView.performClick())
                .setPositiveButton(R.string.TXT_OK, new DialogDismissListener());

        // Create the AlertDialog
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // If this ran before show(), getButton would return no button and the color call would
        // fail.
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                view.getResources().getColor(R.color.colorPrimary));
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                view.getResources().getColor(R.color.colorPrimary));

    }

    /**
     * Closes the dialog when OK is pressed; an exception thrown by dismiss is printed and
     * swallowed, so the button handler never throws.
     */
    public static final class DialogDismissListener implements DialogInterface.OnClickListener {

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
